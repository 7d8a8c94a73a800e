package com.norroren.mediaplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.bosphere.filelogger.FL;

import java.io.FileDescriptor;

/**
 * A video view that, unlike android.widget.VideoView, plays a byte range of an open file (a video
 * stored inside a pack) and takes a volume. The player is prepared in setDataSource, draws on this
 * view's surface once it exists, and is released when the view leaves its window.
 */
public class VideoViewPatched extends SurfaceView implements SurfaceHolder.Callback,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnVideoSizeChangedListener {

    private static final String LOG_TAG = "VideoViewPatched";

    private MediaPlayer mMediaPlayer = null;
    private boolean mPrepared = false;
    private boolean mSurfaceReady = false;
    private MediaPlayer.OnCompletionListener mOnCompletionListener = null;

    public VideoViewPatched(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    /**
     * Plays length bytes of fd from offset on. A video that can't be prepared counts as completed
     * at once, as VideoView does after its error, so the screen that waits for it can close.
     */
    public void setDataSource(FileDescriptor fd, long offset, long length) {
        release();
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnVideoSizeChangedListener(this);
        try {
            mMediaPlayer.setDataSource(fd, offset, length);
            if (mSurfaceReady) mMediaPlayer.setDisplay(getHolder());
            mMediaPlayer.prepare();
            mPrepared = true;
        } catch (Exception e) {
            FL.e(LOG_TAG, "setDataSource failed: " + e);
            final MediaPlayer player = mMediaPlayer;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    onCompletion(player);
                }
            });
        }
    }

    public void setVolume(float volume) {
        if (mMediaPlayer != null) mMediaPlayer.setVolume(volume, volume);
    }

    public void start() {
        if (mPrepared) mMediaPlayer.start();
    }

    public void pause() {
        if (mPrepared && mMediaPlayer.isPlaying()) mMediaPlayer.pause();
    }

    public void seekTo(int msec) {
        if (mPrepared) mMediaPlayer.seekTo(msec);
    }

    public boolean isPlaying() {
        return mPrepared && mMediaPlayer.isPlaying();
    }

    /** Milliseconds from the video's start; 0 before it is prepared or after release. */
    public int getCurrentPosition() {
        return mPrepared ? mMediaPlayer.getCurrentPosition() : 0;
    }

    private void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mPrepared = false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mOnCompletionListener != null) mOnCompletionListener.onCompletion(mp);
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Fits the video inside the space given, keeping its aspect ratio.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        int videoWidth = mPrepared ? mMediaPlayer.getVideoWidth() : 0;
        int videoHeight = mPrepared ? mMediaPlayer.getVideoHeight() : 0;
        if (videoWidth > 0 && videoHeight > 0) {
            if ((long) videoWidth * height > (long) width * videoHeight)
                height = (int) ((long) width * videoHeight / videoWidth);
            else
                width = (int) ((long) height * videoWidth / videoHeight);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDetachedFromWindow() {
        release();
        super.onDetachedFromWindow();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        if (mMediaPlayer != null) mMediaPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
        if (mMediaPlayer != null) mMediaPlayer.setDisplay(null);
    }
}
