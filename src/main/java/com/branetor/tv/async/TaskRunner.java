/*
 * setUiForLoading runs on the calling thread. call() then runs on this runner's worker thread, and
 * its result is posted to the main looper for setDataAfterLoading.
 */
package com.branetor.tv.async;

import android.os.Handler;
import android.os.Looper;

import com.branetor.tv.utils.Utils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs a BaseTask's call() on a worker thread and hands its result back on the main thread.
 */
public class TaskRunner {

    /**
     * With a single thread, tasks given to one runner run one at a time, in the order they were
     * given.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void executeAsync(BaseTask task) {
        try {
            task.setUiForLoading();
            executor.execute(() -> {
                try {
                    Object result = task.call();
                    handler.post(() -> task.setDataAfterLoading(result));
                } catch (Exception e) {
                    Utils.getErrors(e);
                }
            });
        } catch (Exception e) {
            Utils.getErrors(e);
        }
    }
}
