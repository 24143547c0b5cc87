package lifecycle.owner;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistryOwner;

/**
 * Default {@code getLifecycle()} implementation for a {@link LifecycleRegistryOwner}.
 */
public final class LifecycleDefaults {
    /**
     * Returns the {@link Lifecycle} of the given registryOwner.
     *
     * @param registryOwner the {@link LifecycleRegistryOwner} whose registry is returned
     * @return the {@link Lifecycle} of the given owner
     */
    @NonNull
    public static Lifecycle getLifecycle( final LifecycleRegistryOwner registryOwner ) {
        // Passes the call straight through to the owner, so a null registryOwner throws here, and
        // the result is whatever registry that owner holds.
        return registryOwner.getLifecycle();
    }

}
