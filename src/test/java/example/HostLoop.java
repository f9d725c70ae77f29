/*
 * A one-shot listener: onResult stores the Result and sets called, and await idles the main looper
 * until that has happened. idleUntil is also used directly, for callbacks that are not
 * ResultListeners.
 */
package example;

import com.bytedance.ttgame.module.emoticon.api.Result;
import com.bytedance.ttgame.module.emoticon.api.listener.ResultListener;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/**
 * The host's main loop, for the example and the tests: TaskRunner delivers results on the main
 * looper, so Robolectric's main looper is idled until a listener has been called.
 */
public final class HostLoop<T> implements ResultListener<T> {
    private static final long LIMIT_MILLIS = 30000;

    private Result<T> result;
    /**
     * A flag rather than a check of result against null, so a null Result still ends the wait. It
     * is never reset, so a second await returns at once with the last result.
     */
    private boolean called;

    @Override
    public void onResult(Result<T> result) {
        this.result = result;
        called = true;
    }

    public Result<T> await() {
        idleUntil(() -> called);
        return result;
    }

    public static void idleUntil(BooleanSupplier done) {
        // The deadline is in wall-clock time and is checked before each idle, so a wait that never
        // ends fails after 30000 ms.
        long end = System.currentTimeMillis() + LIMIT_MILLIS;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no result within " + LIMIT_MILLIS + " ms");
            }
            ShadowLooper.idleMainLooper();
            try {
                // The short sleep lets other threads make progress and post their callbacks before
                // the next idle.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure rather than a silently ended wait.
                throw new AssertionError(e);
            }
        }
    }
}
