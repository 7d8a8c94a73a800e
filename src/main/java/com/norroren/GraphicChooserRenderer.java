/*
 * A GLSurfaceView renderer that reads the OpenGL extension string once a surface exists and hands
 * it to its callback. After that it only sets the viewport and clears each frame.
 */
package com.norroren;

import android.opengl.GLSurfaceView;

import com.bosphere.filelogger.FL;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GraphicChooserRenderer implements GLSurfaceView.Renderer {

    final String LOG_TAG = "GraphicChooserRenderer";

    public interface GraphicChooserRendererCB {
        void launchGraphics(String extensions);
    }

    GraphicChooserRendererCB m_cb;

    public GraphicChooserRenderer(GraphicChooserRendererCB cb) {
        FL.d(LOG_TAG, "GraphicChooserRenderer called");
        this.m_cb = cb;
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Runs on the GL thread, so launchGraphics runs there too. It runs again each time the
        // surface is recreated.
        String extensions = gl.glGetString(GL10.GL_EXTENSIONS);
        m_cb.launchGraphics(extensions);
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);
    }

    public void onDrawFrame(GL10 gl) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
    }
}
