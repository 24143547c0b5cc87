/*
 * Holds a fixed description of a confirmation dialog. Callers fill the mutable Builder fields,
 * then build() copies each one into the final fields of a new DialogInfo. The Callback is handed
 * the dialog on a negative click, a positive click or a cancel.
 */
package app.download.api.dialog;

import android.content.Context;
import android.content.DialogInterface;

/**
 * What a confirmation dialog shows, and where its buttons report.
 */
public class DialogInfo {
    public final Context context;
    public final String title;
    public final String message;
    public final String positiveText;
    public final String negativeText;
    public final Callback callback;
    public final int type;

    public interface Callback {
        void onNegativeClick(DialogInterface dialog);

        void onPositiveClick(DialogInterface dialog);

        void onCancel(DialogInterface dialog);
    }

    public static class Builder {
        public final Context context;
        public String title;
        public String message;
        public String positiveText;
        public String negativeText;
        public Callback callback;
        public int type;

        /**
         * The context is the only value the builder requires up front; every other field is
         * optional.
         */
        public Builder(Context context) {
            this.context = context;
        }

        public DialogInfo build() {
            return new DialogInfo(this);
        }
    }

    /**
     * Package-private, so code outside this package can only get an instance from Builder.build().
     * Fields left unset on the builder arrive as null, or as 0 for type.
     */
    DialogInfo(Builder builder) {
        context = builder.context;
        title = builder.title;
        message = builder.message;
        positiveText = builder.positiveText;
        negativeText = builder.negativeText;
        callback = builder.callback;
        type = builder.type;
    }
}
