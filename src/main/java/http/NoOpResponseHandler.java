package http;

import com.loopj.android.http.c_2;
import com.loopj.android.http.r_2;

import cz.msebera.android.httpclient.p_2;

/**
 * Makes d, j and x final and empty, so subclasses cannot react to those callbacks.
 */
public abstract class NoOpResponseHandler extends c_2 {
    @Override
    public final void d(r_2 handler, p_2 response) {
    }

    @Override
    public final void j(r_2 handler, p_2 response) {
    }

    @Override
    public final void x(int retry) {
    }
}
