/*
 * Requests and releases music-stream audio focus for the Test activity, and when the audio manager
 * grants either change it posts a resume-all (6) or pause-all (5) command to AudioSystem's event
 * queue. Focus is only asked for while the activity holds window focus.
 */
package com.pelrovia.zge;

import android.content.Context;
import android.media.AudioManager;

import com.norroren.Test;

public class AudioFocusHelper {

    AudioManager mAudioManager = null;
    final boolean bEnableManipulationsOnExternal = false;
    Test m_activity = null;
    AudioFocusHelperListener m_focusListener = new AudioFocusHelperListener();

    public AudioFocusHelper(Test activity) {
        m_activity = activity;
        mAudioManager = (AudioManager)m_activity.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Returns false without asking the audio manager when the activity lacks window focus, since
     * res keeps its FAILED start value; a null listener counts as granted.
     */
    public boolean requestFocus()
    {
        int res =
                AudioManager.AUDIOFOCUS_REQUEST_FAILED;

        if (m_activity.hasWindowFocus())
        {
            if (null != m_focusListener)
            {
                res = mAudioManager.requestAudioFocus(m_focusListener,
                /* [IN] Stream type */ AudioManager.STREAM_MUSIC,
                /* [IN] How long the focus is required */ AudioManager.AUDIOFOCUS_GAIN
                );
            }
            else
                res = AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }

        boolean bGranted = ( res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED );

        if (bGranted)
        {
            // resume all players
            AudioSystem.postCommandEvent(6,-1);
        }

        return bGranted;
    }

    /**
     * Starts from GRANTED so that with no listener the pause-all command is still posted and true
     * returned.
     */
    public boolean abandonFocus()
    {
        int res =
                AudioManager.AUDIOFOCUS_REQUEST_GRANTED;


        if (null != m_focusListener)
            res = mAudioManager.abandonAudioFocus(m_focusListener);


        boolean bGranted = ( res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED );

        if (bGranted)
        {
            // pause all players
            AudioSystem.postCommandEvent(5,-1);
        }

        return bGranted;
    }
}
