/*
 * Forwards each GLSurfaceView renderer callback, which the view runs on its GL thread, to the
 * matching GameView method: surface creation, size changes and per-frame drawing. The GameView
 * passed in is kept for the renderer's lifetime.
 */
package com.norroren;

import android.opengl.GLSurfaceView;

import com.bosphere.filelogger.FL;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameRenderer implements GLSurfaceView.Renderer{
	private static final String LOG_TAG = "GameRenderer";
	private GameView mGameView = null;
	
	public GameRenderer (GameView gameView){
		this.mGameView = gameView;
	}
	
	public void onDrawFrame(GL10 gl) {
        this.mGameView.renderGame();
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {
        FL.d(LOG_TAG, "onSurfaceChanged");
        this.mGameView.resizeGame(width, height);
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        FL.d(LOG_TAG, "onSurfaceCreated");
        this.mGameView.glSurfaceCreated(gl, config);
    }

}
