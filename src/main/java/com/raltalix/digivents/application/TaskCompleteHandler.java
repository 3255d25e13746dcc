package com.raltalix.digivents.application;

import android.os.Handler;
import android.os.Looper;

/**
 * Receives the result of a background task on the main thread.
 */
public abstract class TaskCompleteHandler<T> {
    private final Handler handler = new Handler(Looper.getMainLooper());

    protected abstract void success(T result);

    protected void failure(Exception ex) {
        ex.printStackTrace();
    }

    public void complete(T result) {
        handler.post(() -> success(result));
    }

    public void fail(Exception ex) {
        handler.post(() -> failure(ex));
    }
}
