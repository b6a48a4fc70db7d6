package tasks;

/**
 * Told once with the result when a CompletableTask succeeds.
 */
public interface TaskSuccessListener<T> {
    void onSuccess(T result);
}
