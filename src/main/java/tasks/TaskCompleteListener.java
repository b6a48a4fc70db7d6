package tasks;

import androidx.annotation.NonNull;

/**
 * Told once when a CompletableTask finishes, whether it succeeded or failed.
 */
public interface TaskCompleteListener<T> {
    void onComplete(@NonNull CompletableTask<T> task);
}
