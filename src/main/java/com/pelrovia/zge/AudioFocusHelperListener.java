package com.pelrovia.zge;

import android.media.AudioManager;

import com.bosphere.filelogger.FL;

/**
 * Answers audio focus changes: every loss (lasting or transient) pauses all players, a gain
 * resumes them.
 */
public class AudioFocusHelperListener implements AudioManager.OnAudioFocusChangeListener {

    @Override
    public void onAudioFocusChange(int focusChange) {
        FL.d(AudioSystem.LOG_TAG, "onAudioFocusChange " + focusChange);
        // AUDIOFOCUS_LOSS, _LOSS_TRANSIENT and _LOSS_TRANSIENT_CAN_DUCK are negative, AUDIOFOCUS_GAIN positive.
        if (focusChange < 0)
        {
            // pause all players
            AudioSystem.postCommandEvent(5, -1);
        }
        else if (focusChange > 0)
        {
            // resume all players
            AudioSystem.postCommandEvent(6, -1);
        }
    }
}
