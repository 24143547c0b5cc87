package com.obvovan.cys.photo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.cys.privacyphoto.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in Robolectric from its manifest, as a launcher would, and saves a PNG of the
 * screen: {@code mvn -B -q test-compile exec:exec@run -Dmain=com.obvovan.cys.photo.StartApp -Dout=DIR}.
 * The launcher is the lock screen; with {@code -Dpin=PIN} it types that PIN (on first use it becomes
 * the PIN), unlocks and saves the main screen too. Not a test: it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    public static void main(String[] args) {
        System.setProperty("start.out", args.length > 0 ? args[0] : "target/shots");
        // An empty PIN skips the unlock step.
        System.setProperty("start.pin", args.length > 1 ? args[1] : "");
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher activity comes from the manifest's launch intent. A package without one
        // gives a null intent, and this line throws.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // The lifecycle-process initializer is run by hand before the activity is built, so
        // ProcessLifecycleOwner is set up when the app first uses it.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, app.getPackageName() + ".lifecycle-process");
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        settle();
        save(activity, "screen.png");
        String pin = System.getProperty("start.pin");
        if (!pin.isEmpty()) {
            ((EditText) activity.findViewById(R.id.pin)).setText(pin);
            activity.findViewById(R.id.confirm).performClick();
            // Robolectric only records the started activity, so it is built here from that intent.
            Intent next = shadowOf(activity).getNextStartedActivity();
            Activity main = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
            settle();
            save(main, "main.png");
        }
    }

    /** Lets the main looper and the image loader's background work run for a while. */
    static void settle() throws InterruptedException {
        // 30 rounds of 50 ms give about 1.5 s for background image loading.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    static void save(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // This throws if the decor view has not been laid out and has zero size.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("start.out"));
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(activity.getClass().getSimpleName() + " -> " + file.getAbsolutePath());
    }
}
