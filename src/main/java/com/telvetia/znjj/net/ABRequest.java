/*
 * Template for a background network call: a subclass supplies connection(), RequestManager runs
 * run() on a pool thread, and the outcome goes to an IRespose. run() captures either the result or
 * the thrown exception. It then delivers that on the main thread when isInMainThread is TRUE, or
 * directly on the worker thread otherwise. Cancelling only suppresses the callback; connection()
 * still runs to its end.
 */
package com.telvetia.znjj.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 *
 * 描述：网络请求，由 RequestManager 在后台线程执行<br>
 */
public abstract class ABRequest<T> implements Runnable {
    private IRespose<T> respose;
    private int id;
    /**
     * A boxed flag; null behaves like false, so the callback runs on the worker thread.
     */
    private Boolean isInMainThread;
    /**
     * Volatile so that a cancel from another thread is seen where the callback runs. It is checked
     * only at delivery, so a cancel made after posting but before delivery still stops the
     * callback.
     */
    private volatile boolean isCancel = false;

    public ABRequest(Context context, IRespose<T> respose, int id, Boolean isInMainThread) {
        this.respose = respose;
        this.id = id;
        this.isInMainThread = isInMainThread;
    }

    /**
     * 执行请求，返回回复（不可用时为 null）
     */
    protected abstract T connection() throws Exception;

    /**
     * 取消请求，之后不再回调
     */
    public synchronized void doCancelRequest() {
        isCancel = true;
    }

    @Override
    public void run() {
        T t = null;
        Exception exception = null;
        try {
            t = connection();
        } catch (Exception e) {
            exception = e;
        }
        final T result = t;
        final Exception e = exception;
        Runnable callBack = new Runnable() {
            @Override
            public void run() {
                if (isCancel) {
                    return;
                }
                if (e != null) {
                    // An exception takes precedence and doResult is not called for it; a null
                    // result without an exception still goes to doResult.
                    respose.doException(e);
                } else {
                    respose.doResult(result, id);
                }
            }
        };
        if (Boolean.TRUE.equals(isInMainThread)) {
            new Handler(Looper.getMainLooper()).post(callBack);
        } else {
            callBack.run();
        }
    }
}
