/*
 * Checks that TaskRunner.execute still calls its callback, with null, when the task throws, and
 * calls it exactly once. HostLoop.idleUntil idles Robolectric's main looper until the callback has
 * added a result, and fails after its time limit if none arrives.
 */
package app.optional.emoticon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import example.HostLoop;
import stubs.EmoticonHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class TaskRunnerTest {
    @Test
    public void aTaskThatThrowsStillCallsBackWithNull() {
        new EmoticonHost(RuntimeEnvironment.getApplication(), "1234", "player-1", "en", false).install();
        List<String> results = new ArrayList<>();
        TaskRunner.execute(() -> {
            throw new IllegalStateException("broken task");
        }, (String result) -> results.add(result));
        HostLoop.idleUntil(() -> !results.isEmpty());
        // A size of exactly one means the failure is not also reported a second time.
        assertEquals(1, results.size());
        assertNull(results.get(0));
    }
}
