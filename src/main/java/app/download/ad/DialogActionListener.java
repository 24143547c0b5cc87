/*
 * Routes button and cancel callbacks from a dialog built by DialogBuilder back to the listeners
 * stored on that builder. It reads the builder's fields when the click arrives instead of copying
 * them at build time, so a listener changed on the builder after build() still takes effect. A
 * click with no listener set does nothing.
 */
package app.download.ad;

import android.content.DialogInterface;

import app.download.api.dialog.DialogInfo;

public class DialogActionListener implements DialogInfo.Callback {
    public final DialogBuilder owner;

    public DialogActionListener(DialogBuilder dialogBuilder) {
        this.owner = dialogBuilder;
    }

    @Override
    public void onNegativeClick(DialogInterface dialogInterface) {
        // positiveListener holds the listener given to setNegativeButton, so negative clicks reach
        // it with BUTTON_NEGATIVE.
        DialogInterface.OnClickListener onClickListener = this.owner.positiveListener;
        if (onClickListener != null) {
            onClickListener.onClick(dialogInterface, DialogInterface.BUTTON_NEGATIVE);
        }
    }

    @Override
    public void onPositiveClick(DialogInterface dialogInterface) {
        // Likewise, negativeListener holds the positive button's listener, which receives
        // BUTTON_POSITIVE.
        DialogInterface.OnClickListener onClickListener = this.owner.negativeListener;
        if (onClickListener != null) {
            onClickListener.onClick(dialogInterface, DialogInterface.BUTTON_POSITIVE);
        }
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        DialogInterface.OnCancelListener onCancelListener = this.owner.cancelListener;
        // The cancel listener is skipped both when none was set and when the dialog interface is
        // null.
        if (onCancelListener != null && dialogInterface != null) {
            onCancelListener.onCancel(dialogInterface);
        }
    }
}
