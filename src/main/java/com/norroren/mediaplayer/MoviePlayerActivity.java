/*
 * Plays one movie stored inside a pack file, with subtitles, in its own activity. onCreate sets
 * the orientation, prepares the pack manager and finishes at once if the resolution check fails.
 * Otherwise it lays out the video view, and startVideo reads the pack name, byte offset, size,
 * volume and subtitle list from the intent extras. Playback begins in onResume. onCompletion
 * clears GameView.mPlayingMovie, which startVideo set, and closes the activity without a
 * transition.
 */
package com.norroren.mediaplayer;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bosphere.filelogger.FL;
import com.norroren.GameView;
import com.norroren.PackFilesManager;
import com.norroren.R;
import com.norroren.Test;

import java.util.ArrayList;

public class MoviePlayerActivity extends Activity implements View.OnTouchListener, MediaPlayer.OnCompletionListener {

	private VideoViewPatched mVideoView = null;
	private MediaPlayerSubtitlesRunnable mUpdateSubtitlesRunnable = null;
	private PackFilesManager mPackFilesManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Test.setupOrientationForActivity(this);

		mPackFilesManager = new PackFilesManager();
		mPackFilesManager.Init(this);
		// Returns before setContentView, so mVideoView stays null; after finish in onCreate,
		// Android goes straight to onDestroy without onResume, where a null view would fail.
		if(!mPackFilesManager.setUpAndCheckResolutions(this)){
			finish();
			return;
		}

		setContentView(R.layout.video);

		mVideoView = findViewById(R.id.video_view);
		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnTouchListener(this);

		mVideoView.setFocusable(true);
		mVideoView.requestFocus();
		mVideoView.requestLayout();
		mVideoView.invalidate();

		if (!startVideo()){
			finish();
		}
	}

	private boolean startVideo() {
		// The intent must carry extras; getExtras returns null otherwise and the next line would
		// throw.
		Bundle extras = getIntent().getExtras();
		String packName = extras.getString("packName");
		int videoStartPos = extras.getInt("offset");
		int videoLength = extras.getInt("size");
		float soundVolume = extras.getFloat("volume");


		AssetFileDescriptor afd = mPackFilesManager.getAssetFileDescriptorByName(packName,false);
		// With no descriptor the activity finishes and no subtitle poller is created, which
		// onDestroy allows for.
		if(afd == null){
			FL.w("MoviePlayerActivity","startVideo failed. Cant open file descriptor.");
			return false;
		}

		// The movie's absolute position is the pack entry's start offset plus the movie's offset
		// inside it. For example, an entry starting at byte 4096 with offset 1000 reads size bytes
		// from byte 5096.
		mVideoView.setDataSource(afd.getFileDescriptor(),videoStartPos +
				afd.getStartOffset(),videoLength);

		mVideoView.setVolume(soundVolume);

		TextView subtitleTextView = findViewById(R.id.subtitle_text_view);
		subtitleTextView.setPadding(0,0,0,20);

        // The subtitles extra must be present: the runnable calls isEmpty on the list and would
        // throw on null.
        ArrayList<MoviesSubtitleItem> subtitles = getIntent().getParcelableArrayListExtra("subtitles");
		mUpdateSubtitlesRunnable = new MediaPlayerSubtitlesRunnable(mVideoView,subtitles, subtitleTextView);

		// Stays true until onCompletion; leaving the activity any other way does not reset it
		// here.
		GameView.mPlayingMovie = true;
		return true;
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Test.setupOrientationForActivity(this);
	}

	protected void onPause() {
		FL.w("MoviePlayerActivity", "onPause");
		super.onPause();

		mVideoView.pause();

		// give the pause a moment to take effect
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	protected void onDestroy() {
		// the video view is released as it leaves the window: the subtitle poller stops with it
		if (mUpdateSubtitlesRunnable != null) mUpdateSubtitlesRunnable.stop();
		super.onDestroy();
	}

	protected void onResume() {
		FL.w("MoviePlayerActivity", "onResume");
		super.onResume();
		// Each resume restarts the movie from the start, including a return from the background.
		mVideoView.seekTo(0);
		mVideoView.start();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// get current play time
		mUpdateSubtitlesRunnable.getCurrentPosition();
		// Returning true consumes every touch on the video view.
		return true;

	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		FL.w("MoviePlayerActivity","onCompletion");
		GameView.mPlayingMovie = false;
		finish();
		// Passing 0 for both animations closes the activity with no exit transition.
		overridePendingTransition(0, 0);
	}
}
