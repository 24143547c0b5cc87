/*
 * Shows a confirm dialog with a custom layout filled with the given message and button texts. Both
 * buttons report through the static callback and pass it the dialog, which is not dismissed here,
 * so the callback must close it. The callback must be set before a button is tapped.
 */
package app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cys.privacyphoto.R;

public class ConfirmDialogHelper {

    public static void showConfirmDialog(Context context, final String message, final String confirm, final String cancel) {
        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.CustomAlertDialogBackground).create();
        // The dialog is shown before its window content is replaced below, because AlertDialog
        // installs its own layout when first shown and would override a view set earlier.
        dialog.show();
        View view = View.inflate(context, R.layout.view_alert_dialog_confirm, null);
        TextView tvTitle = view.findViewById(R.id.tv_message_dialog);
        TextView tvCancel = view.findViewById(R.id.tv_cancel_dialog);
        TextView tvConfirm = view.findViewById(R.id.tv_confirm_dialog);

        tvConfirm.setText(confirm);
        tvCancel.setText(cancel);
        tvTitle.setText(message);


        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onCancel(dialog);
            }
        });

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onConfirm(dialog);
            }
        });

        dialog.getWindow().setContentView(view);

    }

    /**
     * The callback is static and read at click time, so the last one assigned handles clicks from
     * any open dialog.
     */
    public static ConfirmCallback callback;

    public interface ConfirmCallback {
        void onConfirm(AlertDialog dialog);

        void onCancel(AlertDialog dialog);
    }

}
