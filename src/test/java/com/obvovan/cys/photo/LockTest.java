/*
 * Exercises the PIN lock screen in three roles: first-time setup, the covering screen shown when
 * the app returns from the background, and changing the PIN from the settings tab. The lock helper
 * builds a LoginActivity from an intent, and enter submits a PIN through its field and confirm
 * button. Within a test, the PIN stored by one screen is the one the next screen checks, so steps
 * must run in the order written.
 */
package com.obvovan.cys.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.cys.privacyphoto.R;
import app.folder.MmkvStore;

import com.obvovan.cys.photo.activity.AddNewFolderActivity;
import com.obvovan.cys.photo.activity.LoginActivity;
import com.obvovan.cys.photo.widget.SettingItemView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LockTest {
    /**
     * Runs the full create, start and resume lifecycle, so the screen's views and tip text are
     * ready to read.
     */
    static LoginActivity lock(Intent intent) {
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /**
     * Submits the PIN as a user would; the outcome shows only as a toast, a finish or a started
     * activity, which the caller checks.
     */
    static void enter(LoginActivity lock, String pin) {
        lock.pinEd.setText(pin);
        lock.findViewById(R.id.confirm).performClick();
    }

    @Test
    public void comingBackFromTheBackgroundLocksTheScreenOnTop() {
        // Registers the process lifecycle provider by hand, so ProcessLifecycleOwner sees the
        // process go to the background and come back while the activities stop and restart.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.cys.privacyphoto.lifecycle-process");
        ActivityController<MainActivity2> main = Robolectric.buildActivity(MainActivity2.class).setup();
        Intent editIntent = new Intent().putExtra("type", "photo").putExtra("isNew", true);
        ActivityController<AddNewFolderActivity> edit = Robolectric.buildActivity(AddNewFolderActivity.class, editIntent).setup();
        // Both activities must stop before the process counts as backgrounded.
        // ProcessLifecycleOwner reports the stop only after a short delay, which the one-second
        // idle lets pass.
        main.pause().stop();
        edit.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Restarting only the top activity is expected to start LoginActivity from it with type
        // bgSwitch, the covering mode.
        edit.restart().resume();
        Intent locked = shadowOf(edit.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), locked.getComponent().getClassName());
        assertEquals("bgSwitch", locked.getStringExtra("type"));

        // The store is obtained, then a PIN is written directly under LoginActivity.KEY_PIN, so
        // the lock below has a known PIN to check.
        MmkvStore.getInstance();
        MmkvStore.store.encode(LoginActivity.KEY_PIN, "2468");
        edit.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.restart().resume();
        // This time the main screen is brought back, so the lock is started from it. Clearing the
        // lock's recorded starts means the null check below sees only what happens after the PIN
        // is entered.
        LoginActivity overMain = lock(shadowOf(main.get()).getNextStartedActivity());
        shadowOf(overMain).clearNextStartedActivities();
        // In covering mode a correct PIN only finishes the lock, uncovering the screen beneath,
        // and starts nothing.
        enter(overMain, "2468");
        assertTrue(overMain.isFinishing());
        assertNull(shadowOf(overMain).getNextStartedActivity());
    }

    @Test
    public void firstPinIsSetAndLaterOnesMustMatch() {
        // With no PIN stored, the lock asks for one. An empty entry is refused with a toast, and a
        // nonempty one becomes the PIN and opens MainActivity2.
        LoginActivity first = lock(new Intent(Intent.ACTION_MAIN));
        assertEquals("请设置密码", first.tipsView.getText().toString());
        enter(first, "");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        enter(first, "2468");
        assertEquals(MainActivity2.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // In bgSwitch mode a wrong PIN keeps the lock up, and back is swallowed, so the screen
        // beneath stays covered until the right PIN is entered.
        LoginActivity covering = lock(new Intent().putExtra("type", "bgSwitch"));
        assertEquals("请输入密码", covering.tipsView.getText().toString());
        enter(covering, "1357");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(covering.isFinishing());
        covering.onBackPressed();
        assertFalse(covering.isFinishing());
        enter(covering, "2468");
        assertTrue(covering.isFinishing());
        assertNull(shadowOf(covering).getNextStartedActivity());
    }

    @Test
    public void settingsTabChangesThePin() {
        // Stores 1111 as the first PIN, then opens the third tab in the strip, where the
        // change-PIN row lives.
        enter(lock(new Intent()), "1111");
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        main.navigator.titleContainer.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SettingItemView row = main.findViewById(R.id.item_modify_pin);
        assertEquals("修改密码", row.titleView.getText().toString());
        row.performClick();
        // The change flow first asks for the current PIN and refuses a wrong one, then switches
        // its tip to ask for the new PIN; entering the new one finishes the screen.
        LoginActivity modify = lock(shadowOf(main).getNextStartedActivity());
        enter(modify, "2222");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        enter(modify, "1111");
        assertEquals("请输入新密码", modify.tipsView.getText().toString());
        enter(modify, "3333");
        assertTrue(modify.isFinishing());

        // A plain intent now checks against the new PIN: the old 1111 leaves the lock open, and
        // 3333 finishes it.
        LoginActivity again = lock(new Intent());
        enter(again, "1111");
        assertFalse(again.isFinishing());
        enter(again, "3333");
        assertTrue(again.isFinishing());
    }
}
