/*
 * Supplies download dialogs: createBuilder hands out a new DialogBuilder per call, and
 * DialogHolder wraps the built Dialog as the handle callers use. isEnabled always returns true.
 */
package app.download.ad;

import android.app.Dialog;
import android.content.Context;

import app.download.appdownloader.DialogSupport;

public class DialogProvider extends DialogSupport.Provider {

    public static class DialogHolder implements DialogSupport.Handle {
        /**
         * Stays null when the constructor got a null dialog; show() then does nothing and
         * isShowing() returns false.
         */
        public Dialog dialog;

        // Shows the dialog as soon as it is wrapped.
        public DialogHolder(Dialog dialog) {
            if (dialog != null) {
                this.dialog = dialog;
                if (dialog != null) {
                    dialog.show();
                }
            }
        }

        @Override
        public void show() {
            Dialog dialog = this.dialog;
            if (dialog != null) {
                dialog.show();
            }
        }

        @Override
        public boolean isShowing() {
            Dialog dialog = this.dialog;
            if (dialog != null) {
                return dialog.isShowing();
            }
            return false;
        }
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public DialogSupport.Builder createBuilder(Context context) {
        return new DialogBuilder(this, context);
    }
}
