/*
 * Builds a dialog through DialogProvider on a Robolectric activity once for each of the two
 * buttons, clicks that button and checks that each click reached only its own listener with
 * Android's which value.
 */
package app.download.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;

import app.download.appdownloader.DialogSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DialogProviderTest {
    @Test
    public void dialogShowsAndReportsEachButtonToItsListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> clicks = new ArrayList<>();
        for (int button : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            // A new dialog is built on each pass, so each button is clicked on a dialog of its
            // own.
            DialogSupport.Handle handle = new DialogProvider().createBuilder(activity)
                    .setTitle(android.R.string.dialog_alert_title).setMessage("Install?")
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> clicks.add("ok " + which))
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> clicks.add("cancel " + which))
                    .setOnCancelListener(dialog -> clicks.add("cancelled"))
                    .build();
            // build has already shown the dialog.
            assertTrue(handle.isShowing());
            ((AlertDialog) ((DialogProvider.DialogHolder) handle).dialog).getButton(button).performClick();
            // Runs anything the click posted to the main looper before the next pass.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // BUTTON_POSITIVE is -1 and BUTTON_NEGATIVE is -2; no "cancelled" entry, so neither click
        // triggered the cancel listener.
        assertEquals(Arrays.asList("ok -1", "cancel -2"), clicks);
    }
}
