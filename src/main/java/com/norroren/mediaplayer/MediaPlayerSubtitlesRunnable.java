/*
 * Shows timed subtitles over a playing video by polling the playback position every 100 ms on the
 * main thread. The constructor posts the first poll, so creating the object starts it. Each run
 * shows the text whose time window contains the position and then posts itself again. stop sets a
 * flag that makes the next run return without reposting, which ends the loop. Subtitle times are
 * in seconds and positions in milliseconds.
 */
package com.norroren.mediaplayer;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.bosphere.filelogger.FL;

import java.util.ArrayList;

public class  MediaPlayerSubtitlesRunnable implements Runnable
{
    /**
     * Volatile so that a write from any thread is seen by the next run on the main looper.
     */
    private volatile boolean killMe = false;
    String mCurrentSubtitle = "";
    private VideoViewPatched mVideoView = null;
    private ArrayList<MoviesSubtitleItem> mSubtitles = null;
    private TextView mSubtitleTextView = null;
    private Handler mUpdateSubtitleHandler = null;
    /**
     * Updated only while the video is playing, so when paused the last position, and therefore the
     * current subtitle, is kept.
     */
    private  int mCurrentPosition = 0;

    public  MediaPlayerSubtitlesRunnable(VideoViewPatched videoView, ArrayList<MoviesSubtitleItem> subtitles, TextView subtitleTextView)
    {
        mVideoView = videoView;
        mSubtitles = subtitles;
        mSubtitleTextView = subtitleTextView;

        // The subtitle list must be non-null; isEmpty would throw on null. With an empty list,
        // every run finds no match and keeps the text cleared.
        if (mSubtitles.isEmpty()) {
            FL.w("MoviePlayerActivity", "subtitles empty");
            mSubtitleTextView.setBackgroundColor(Color.TRANSPARENT);
        }
        else
        {
            mSubtitleTextView.setBackgroundColor(0x7d2e3a6f);
        }

        // Bound to the main looper because the poller changes the TextView, which must happen on
        // the UI thread.
        mUpdateSubtitleHandler = new Handler(Looper.getMainLooper());
        mUpdateSubtitleHandler.postDelayed(this, 100);
    }

    public int getCurrentPosition()
    {
        return mCurrentPosition;
    }

    public void run()
    {
        if(killMe){
            //getting out of thread when VideoviewPatched is released
            return;
        }

        if (mVideoView.isPlaying())
            mCurrentPosition = mVideoView.getCurrentPosition();

        boolean found = false;
        for (int i = 0; i < mSubtitles.size(); i++) {
            MoviesSubtitleItem sub = mSubtitles.get(i);

            // Times are seconds scaled to milliseconds, with strict bounds: start 2.5 and end 4.0
            // match positions 2501 to 3999 ms, not 2500 or 4000. With overlapping windows the
            // earliest item in the list wins.
            if (mCurrentPosition > sub.start*1000f && mCurrentPosition < sub.end*1000f) {
                // Compares string references: while the same item stays matched, its text object
                // is unchanged and setText is skipped.
                if (mCurrentSubtitle != sub.text) {
                    mCurrentSubtitle = sub.text;
                    mSubtitleTextView.setText(mCurrentSubtitle);
                }
                found = true;
                break;
            }
        }

        // Between windows, or past the last one, the text view is emptied.
        if (!found) {
            mCurrentSubtitle ="";
            mSubtitleTextView.setText("");
        }

        // Reposted at the end of every run that was not stopped, which keeps the poll going at
        // roughly 100 ms intervals.
        mUpdateSubtitleHandler.postDelayed(this, 100);
    }

    public void stop() {
        // The run already queued sees this flag and returns without reposting.
        killMe = true;
        //waiting a bit for thread to finish
        try {
            synchronized(this) {
                // Nothing shown here calls notify on this object, so the wait lasts the full 300
                // ms unless the thread is interrupted.
                this.wait(300);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
