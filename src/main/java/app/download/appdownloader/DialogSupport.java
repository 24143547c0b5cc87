/*
 * Defines a plug-in point for confirmation dialogs. A Provider reports whether it is enabled and
 * creates a Builder for a context. The Builder is configured through chained calls that take int
 * ids or text, and its build() returns a Handle that can show the dialog and report whether it is
 * showing.
 */
package app.download.appdownloader;

import android.content.Context;
import android.content.DialogInterface;

/**
 * The app downloader's pluggable confirmation dialogs.
 */
public class DialogSupport {
    public abstract static class Provider {
        public abstract boolean isEnabled();

        public abstract Builder createBuilder(Context context);
    }

    public interface Builder {
        Builder setTitle(int titleId);

        Builder setMessage(String message);

        Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener);

        Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener);

        Builder setOnCancelListener(DialogInterface.OnCancelListener listener);

        Handle build();
    }

    public interface Handle {
        void show();

        boolean isShowing();
    }
}
