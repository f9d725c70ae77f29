/*
 * Runs one Task on an executor taken from the SDK runtime service and hands the result to a
 * Callback. execute builds a runner and start submits it. run computes off the calling thread,
 * stores the result, then posts the runner itself in a message to a WeakHandler built on the main
 * looper. onMessage takes the result from the runner in the message and calls its callback. A task
 * that throws gives a null result, and the callback still runs.
 */
package app.optional.emoticon;

import android.os.Looper;
import android.os.Message;

import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.main.internal.IMainInternalService;

import java.util.concurrent.Executor;

public final class TaskRunner<T> implements WeakHandler.MessageListener, Runnable {
    private WeakHandler handler;
    private Task<T> task;
    private Callback<T> callback;
    private T result;
    private Executor executor;

    /**
     * A null task is ignored, and its callback never runs.
     */
    public static <T> void execute(Task<T> task, Callback<T> callback) {
        if (task != null) {
            IMainInternalService runtimeService = ModuleManager.INSTANCE.getService(IMainInternalService.class);
            TaskRunner<T> runner = new TaskRunner<T>(task, callback, runtimeService.getExecutor(0));
            runner.start();
        }
    }

    private TaskRunner(Task<T> task, Callback<T> callback, Executor executor) {
        this.task = task;
        this.callback = callback;
        handler = new WeakHandler(Looper.getMainLooper(), this);
        this.executor = executor;
    }

    @Override
    public void run() {
        T res = null;
        if (task != null) {
            try {
                res = task.compute();
            } catch (Throwable t) {
                t.printStackTrace();
                EmoticonLogger.error("Task "+t);
            }
        }
        result = res;

        if (handler != null) {
            Message message = Message.obtain();
            // onMessage acts only on this code and on a TaskRunner carried in obj.
            message.what = 100001;
            message.obj = this;
            handler.sendMessage(message);
        }
    }

    public void start() {
        executor.execute(this);
    }

    @Override
    public void onMessage(Message message) {
        if (!(message.obj instanceof TaskRunner)) {
            return;
        }

        TaskRunner<T> runner = (TaskRunner<T>) message.obj;
        switch (message.what) {
            case 100001:
                if (runner.callback != null) {
                    try {
                        runner.callback.onResult(runner.result);
                    } catch (Throwable t){
                        t.printStackTrace();
                        EmoticonLogger.error("Task "+t);
                    }
                }
                break;
        }
    }
}
