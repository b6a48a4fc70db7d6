package tasks;

import androidx.annotation.NonNull;

/**
 * Told once with the error when a CompletableTask fails.
 */
public interface TaskFailureListener {
    void onFailure(@NonNull Exception e);
}
