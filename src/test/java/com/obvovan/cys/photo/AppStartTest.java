/*
 * Checks the app's start path under Robolectric: the manifest's application class and launcher
 * activity, a PIN entered on the lock screen, and the main screen that the lock starts, with its
 * tab strip and folder cards.
 */
package com.obvovan.cys.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.cys.privacyphoto.R;
import com.obvovan.cys.photo.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startsFromTheManifestThroughTheLockToTheMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApp);
        // The intent comes from the manifest's launcher entry, so this asserts which activity is
        // declared as the entry point rather than building one by hand.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        login.pinEd.setText("1234");
        login.findViewById(R.id.confirm).performClick();

        // Robolectric only records the start, so the main screen is built from the recorded intent
        // and receives whatever extras the lock put on it.
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class, shadowOf(login).getNextStartedActivity()).setup().get();
        // Runs tasks still queued on the main looper, so views filled in by posted work exist
        // before children are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, main.navigator.titleContainer.getChildCount());
        assertEquals("设置", ((TextView) main.navigator.titleContainer.getChildAt(2).findViewById(R.id.tab_title)).getText().toString());
        // Four folder cards and three tabs are expected on a fresh start.
        assertEquals(4, main.photoFragment.recyclerView.getChildCount());
        assertEquals("家庭", ((TextView) main.photoFragment.recyclerView.getChildAt(0).findViewById(R.id.text_file_name)).getText().toString());
    }
}
