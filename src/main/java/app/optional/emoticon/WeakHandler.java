/*
 * Passes messages, on the supplied looper's thread, to a listener that this handler does not keep
 * alive.
 */
package app.optional.emoticon;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler that forwards messages to a listener held only by a weak reference.
 */
public class WeakHandler extends Handler {

    WeakReference<MessageListener> listenerRef;

    public WeakHandler(Looper looper, MessageListener listener) {
        super(looper);

        listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void handleMessage(Message msg) {
        MessageListener listener = listenerRef.get();
        // Once the listener has been garbage collected, or if the message is null, the message is
        // dropped without error.
        if (listener != null && msg != null) {
            listener.onMessage(msg);
        }
    }

    public interface MessageListener {
        void onMessage(Message message);
    }
}
