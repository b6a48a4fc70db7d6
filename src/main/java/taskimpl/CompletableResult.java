package taskimpl;

import tasks.CompletableTask;

/**
 * The connection client's own CompletableTask, completed once by the client's reply handlers:
 * with a value (setResult), with success and no value (setSuccess), or with the service's error
 * and status (setError).
 */
public class CompletableResult<T> extends CompletableTask<T> {

    public void setResult(T value) {
        setResultValue(value);
        complete(true, null, 0);
    }

    public void setSuccess(boolean success) {
        complete(success, success ? null : new RuntimeException("Unknown error."), 0);
    }

    public void setError(Exception error, int status) {
        complete(false, error, status);
    }
}
