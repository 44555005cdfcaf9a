// Stand-in for the Huawei HMF tasks library's Task: a result that arrives later. Listeners are called
// once the task completes, each posted to the main looper.
package com.huawei.hmf.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a single completion. Listeners added before it are queued and posted to the main looper on
 * completion, later ones are posted at once, and completing twice throws IllegalStateException.
 */
public class Task<T> {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnSuccessListener<T>> successListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();
    private boolean complete;
    private T result;
    private Exception exception;

    Task() {
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<T> listener) {
        synchronized (this) {
            if (!complete) {
                successListeners.add(listener);
                return this;
            }
        }
        postSuccess(listener);
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        synchronized (this) {
            if (!complete) {
                failureListeners.add(listener);
                return this;
            }
        }
        postFailure(listener);
        return this;
    }

    void complete(T value, Exception error) {
        List<OnSuccessListener<T>> successes;
        List<OnFailureListener> failures;
        synchronized (this) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            complete = true;
            result = value;
            exception = error;
            successes = new ArrayList<>(successListeners);
            failures = new ArrayList<>(failureListeners);
            successListeners.clear();
            failureListeners.clear();
        }
        for (OnSuccessListener<T> listener : successes) {
            postSuccess(listener);
        }
        for (OnFailureListener listener : failures) {
            postFailure(listener);
        }
    }

    private void postSuccess(final OnSuccessListener<T> listener) {
        if (exception != null) {
            return;
        }
        final T value = result;
        handler.post(() -> listener.onSuccess(value));
    }

    private void postFailure(final OnFailureListener listener) {
        if (exception == null) {
            return;
        }
        final Exception error = exception;
        handler.post(() -> listener.onFailure(error));
    }
}
