package http;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.HttpResponse;

/**
 * Makes onPreProcessResponse, onPostProcessResponse and onRetry final and empty, so subclasses cannot react to those callbacks.
 */
public abstract class NoOpResponseHandler extends AsyncHttpResponseHandler {
    @Override
    public final void onPreProcessResponse(ResponseHandlerInterface handler, HttpResponse response) {
    }

    @Override
    public final void onPostProcessResponse(ResponseHandlerInterface handler, HttpResponse response) {
    }

    @Override
    public final void onRetry(int retry) {
    }
}
