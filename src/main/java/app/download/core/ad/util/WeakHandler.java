/*
 * Runs messages on the given looper and passes each one to a callback held only weakly, so the
 * handler does not keep the callback's owner alive. Once the callback is collected, messages are
 * dropped without notice.
 */
package app.download.core.ad.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A handler that forwards its messages to a weakly held callback.
 */
public class WeakHandler extends Handler {
    public interface MessageCallback {
        void handleMessage(Message msg);
    }

    private final WeakReference<MessageCallback> callback;

    public WeakHandler(Looper looper, MessageCallback callback) {
        super(looper);
        this.callback = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        // The reference is read once into a local, so it cannot be cleared between the null check
        // and the call.
        MessageCallback target = callback.get();
        if (target != null) {
            target.handleMessage(msg);
        }
    }
}
