/*
 * Collects title, message, button texts and listeners for a dialog, resolving string resource ids
 * through the context as each setter is called, and turns them into a dialog through the global
 * dialog factory. Setters return this so calls chain; build() comes last, since it attaches a
 * DialogActionListener that reads the listener fields back from this builder. The returned
 * DialogHolder shows the dialog at once.
 */
package app.download.ad;

import android.content.Context;
import android.content.DialogInterface;

import app.download.api.dialog.DialogInfo;
import app.download.appdownloader.DialogSupport;
import app.common.core.base.config.GlobalInfo;

public class DialogBuilder implements DialogSupport.Builder {
    public DialogInfo.Builder builderParams;
    public DialogInterface.OnCancelListener cancelListener;
    public final Context context;
    public DialogInterface.OnClickListener negativeListener;
    public DialogInterface.OnClickListener positiveListener;

    public DialogBuilder(DialogProvider provider, Context context) {
        this.context = context;
        this.builderParams = new DialogInfo.Builder(this.context);
    }

    @Override
    public DialogSupport.Builder setTitle(int titleId) {
        // getString throws Resources.NotFoundException for an unknown id, so a bad resource id
        // fails in the setter, not at build time.
        this.builderParams.title = this.context.getResources().getString(titleId);
        return this;
    }

    @Override
    public DialogSupport.Builder setMessage(String message) {
        this.builderParams.message = message;
        return this;
    }

    @Override
    public DialogSupport.Builder setNegativeButton(int textId, DialogInterface.OnClickListener onClickListener) {
        this.builderParams.negativeText = this.context.getResources().getString(textId);
        this.positiveListener = onClickListener;
        return this;
    }

    @Override
    public DialogSupport.Builder setPositiveButton(int textId, DialogInterface.OnClickListener onClickListener) {
        this.builderParams.positiveText = this.context.getResources().getString(textId);
        this.negativeListener = onClickListener;
        return this;
    }

    @Override
    public DialogSupport.Handle build() {
        this.builderParams.callback = new DialogActionListener(this);
        this.builderParams.type = 3;
        return new DialogProvider.DialogHolder(GlobalInfo.getDialogFactory().createDialog(this.builderParams.build()));
    }

    @Override
    public DialogSupport.Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        this.cancelListener = onCancelListener;
        return this;
    }
}
