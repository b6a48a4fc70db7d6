package tasks;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of one connection-client call, completed later by the service's reply. Listeners
 * added after completion are told at once; each listener is told once.
 */
public abstract class CompletableTask<T> {
    private final List<Runnable> pending = new ArrayList<>();
    private boolean complete;
    private boolean successful;
    private T result;
    private Exception exception;
    private int errorCode;

    public synchronized boolean isComplete() {
        return complete;
    }

    public synchronized boolean isSuccessful() {
        return complete && successful;
    }

    public synchronized T getResult() {
        return result;
    }

    public synchronized Exception getException() {
        return exception;
    }

    /** The service's status for a failed call, 0 otherwise. */
    public synchronized int getErrorCode() {
        return errorCode;
    }

    public CompletableTask<T> addOnCompleteListener(@NonNull final TaskCompleteListener<T> listener) {
        return whenComplete(() -> listener.onComplete(this));
    }

    public CompletableTask<T> addOnSuccessListener(@NonNull final TaskSuccessListener<T> listener) {
        return whenComplete(() -> {
            if (isSuccessful()) {
                listener.onSuccess(getResult());
            }
        });
    }

    public CompletableTask<T> addOnFailureListener(@NonNull final TaskFailureListener listener) {
        return whenComplete(() -> {
            if (!isSuccessful()) {
                listener.onFailure(getException());
            }
        });
    }

    private CompletableTask<T> whenComplete(Runnable action) {
        synchronized (this) {
            if (!complete) {
                pending.add(action);
                return this;
            }
        }
        action.run();
        return this;
    }

    /** Sets the value unless the task has already completed. */
    protected void setResultValue(T value) {
        synchronized (this) {
            if (!complete) {
                result = value;
            }
        }
    }

    /** Completes the task once; later calls are ignored. */
    protected void complete(boolean success, Exception error, int code) {
        List<Runnable> actions;
        synchronized (this) {
            if (complete) {
                return;
            }
            complete = true;
            successful = success;
            exception = error;
            errorCode = code;
            actions = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable action : actions) {
            action.run();
        }
    }
}
