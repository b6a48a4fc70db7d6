/*
 * Configures a GLSurfaceView as its own renderer with an OpenGL ES 3 context that draws only on
 * request, and attaches LatencyReporter to the view at construction. The renderer callbacks and
 * setRender have empty bodies.
 */
package com.vivo.fastrenderengine.glrender;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import base.ActivityUtils;

import reflect.LatencyReporter;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLRenderView extends GLSurfaceView implements GLSurfaceView.Renderer {
    private boolean enabled = false;

    public GLRenderView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initRenderer();
    }

    private void initRenderer() {
        if (enabled) {
            LatencyReporter.attach(this);
        } else {
            LatencyReporter.attach(this);
        }
        // GLSurfaceView requires the client version before setRenderer, and setRenderMode only
        // after it, since setRenderer creates the render thread that the mode is applied to.
        this.setEGLContextClientVersion(3);
        this.setRenderer(this);
        this.setRenderMode(RENDERMODE_WHEN_DIRTY);
        // With false, the EGL context may be released when the view pauses, so any GL resources
        // would need to be recreated in onSurfaceCreated.
        setPreserveEGLContextOnPause(false);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
    }

    public void setRender(ActivityUtils render) {
    }
}
