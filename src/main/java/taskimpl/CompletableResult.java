package taskimpl;

import tasks.CompletableTask;

/**
 * The connection client's own CompletableTask: the client's reply handlers set the value, then
 * complete it with success or with the service's error and status.
 */
public class CompletableResult<T> extends CompletableTask<T> {

    public void setResult(T value) {
        setResultValue(value);
    }

    public void setSuccess(boolean success) {
        complete(success, success ? null : new RuntimeException("Unknown error."), 0);
    }

    public void setError(Exception error, int status) {
        complete(false, error, status);
    }
}
