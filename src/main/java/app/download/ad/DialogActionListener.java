package app.download.ad;

import android.content.DialogInterface;

import app.download.api.dialog.DialogInfo;

/**
 * Routes dialog callbacks to the listeners stored on the owning builder. The listener fields are
 * read at click time.
 */
public class DialogActionListener implements DialogInfo.Callback {
    public final DialogBuilder owner;

    public DialogActionListener(DialogBuilder dialogBuilder) {
        this.owner = dialogBuilder;
    }

    @Override
    public void onNegativeClick(DialogInterface dialogInterface) {
        // positiveListener holds the listener given to setNegativeButton, so negative clicks reach
        // it with -2 (BUTTON_NEGATIVE).
        DialogInterface.OnClickListener onClickListener = this.owner.positiveListener;
        if (onClickListener != null) {
            onClickListener.onClick(dialogInterface, -2);
        }
    }

    @Override
    public void onPositiveClick(DialogInterface dialogInterface) {
        // Likewise, negativeListener holds the positive button's listener, which receives -1
        // (BUTTON_POSITIVE).
        DialogInterface.OnClickListener onClickListener = this.owner.negativeListener;
        if (onClickListener != null) {
            onClickListener.onClick(dialogInterface, -1);
        }
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        DialogInterface.OnCancelListener onCancelListener = this.owner.cancelListener;
        // A null dialog interface is not forwarded.
        if (onCancelListener != null && dialogInterface != null) {
            onCancelListener.onCancel(dialogInterface);
        }
    }
}
