// Stand-in for Google Play services' Task (a program on the phone, not in this build): a finished
// result or failure whose listeners are called on the main looper.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {
    private final TResult mResult;
    private final Exception mException;

    /**
     * A successful task when exception is null, else a failed one.
     */
    public Task(TResult result, Exception exception) {
        mResult = result;
        mException = exception;
    }

    public boolean isSuccessful() {
        return mException == null;
    }

    /**
     * The result, or null for a failed task (getException tells why).
     */
    public TResult getResult() {
        // Unlike Play services, whose getResult throws for a failed task.
        return mResult;
    }

    public Exception getException() {
        return mException;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }
}
