package com.branetor.tv.async;

import java.util.concurrent.Callable;

/**
 * Work for TaskRunner: call() runs off the main thread, the two UI steps on it.
 */
public abstract class BaseTask implements Callable<Object> {

    /**
     * Runs on the caller's thread before call(); it does nothing by default.
     */
    public void setUiForLoading() {
    }

    public abstract void setDataAfterLoading(Object result);
}
