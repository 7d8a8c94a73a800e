/*
 * Drives the AudioSystem of a HotelActivity through its posting methods, with a 4096-byte
 * "dataAudio" file in the pack folder and every source lasting 1000 ms. Events are handled on a
 * worker thread, so each step waits until a sound reports playing. Because the tests expect the
 * queue to be handled in order, that wait also shows that events posted earlier are done. tearDown
 * stops the workers so none outlives its test.
 */
package com.pelrovia.zge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;

import com.norroren.PackFilesManager;
import com.norroren.TestState;
import com.sylarix.farmscapes.HotelActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Sound as the engine drives it: events posted to the activity's AudioSystem, played from "dataAudio". */
@RunWith(RobolectricTestRunner.class)
public class AudioSystemTest {
    private ActivityController<HotelActivity> controller;
    private AudioSystem audio;
    private File data;

    /**
     * TestState.waitFor returns silently after about 5 s, so the assertion here turns a timeout
     * into a failure.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        TestState.waitFor(done);
        assertTrue(done.getAsBoolean());
    }

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        // Each source reads as "dataAudio@" plus its offset, which ties a player to the offset it
        // was posted for.
        DataSource.setFileDescriptorTransform((fd, offset) -> "dataAudio@" + offset);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        controller = Robolectric.buildActivity(HotelActivity.class).setup();
        audio = ReflectionHelpers.getField(controller.get(), "mAudioSystem");
        PackFilesManager packs = ReflectionHelpers.getField(controller.get(), "mPackFilesManager");
        data = new File(packs.getDestinationFileName("dataAudio"));
        try (FileOutputStream out = new FileOutputStream(data)) {
            out.write(new byte[4096]);
        }
    }

    @After
    public void tearDown() throws Exception {
        TestState.stopAudioThreads();
    }

    /**
     * Gives null when no sound is held for the offset; otherwise it gives the sound's MediaPlayer,
     * read by reflection.
     */
    private MediaPlayer player(int offset) {
        Object sound = audio.GetEventStructByOffset(offset);
        return sound == null ? null : ReflectionHelpers.getField(sound, "mplayer");
    }

    private void play(int type, int offset) throws InterruptedException {
        audio.postPlayEventNew(type, offset, 50);
        waitFor(() -> audio.IsSoundPlaying(offset));
    }

    @Test
    public void playStartsAPlayerOnThePackUntilItCompletes() throws Exception {
        // Type 1 is expected to loop and type 0 to play once, as the assertions below check.
        play(1, 100);
        play(0, 200);
        MediaPlayer looped = player(100), once = player(200);
        assertEquals(DataSource.toDataSource("dataAudio@200"), shadowOf(once).getDataSource());
        assertTrue(once.isPlaying() && !once.isLooping() && looped.isLooping());
        assertEquals(1.0f, shadowOf(once).getLeftVolume(), 0);

        // 1.5 s passes the 1000 ms duration: the one-shot at 200 is done, while the loop at 100
        // goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(audio.IsSoundPlaying(200));
        assertTrue(audio.IsSoundPlaying(100) && looped.isPlaying());
    }

    @Test
    public void aSoundThatCannotLoadIsNotPlayingAndTheWorkerGoesOn() throws Exception {
        // Loading offset 300 throws IOException; the play at 400 succeeding afterwards shows that
        // the worker survived the failure.
        ShadowMediaPlayer.addException(DataSource.toDataSource("dataAudio@300"), new IOException());
        audio.postPlayEventNew(0, 300, 50);
        play(0, 400);
        assertFalse(audio.IsSoundPlaying(300));

        MediaPlayer sound = player(400);
        // With the data file deleted, 500 cannot load; command 5 then pauses the sound at 400, and
        // waiting for that pause shows 500 was handled before it.
        assertTrue(data.delete());
        audio.postPlayEventNew(0, 500, 50);
        AudioSystem.postCommandEvent(5, -1);
        waitFor(() -> !sound.isPlaying());
        assertFalse(audio.IsSoundPlaying(500));
    }

    @Test
    public void initAfterShutdownAnswersFalse() {
        audio.shutdown();
        assertFalse(audio.init());
    }

    @Test
    public void stopPauseResumeAndVolumeFindPlayersByOffset() throws Exception {
        play(0, 100);
        // Offset 100 is posted twice, and the stop command at 100 below is still expected to leave
        // nothing playing there.
        play(0, 100);
        play(0, 200);
        MediaPlayer second = player(200);
        // By the assertions, command 3 pauses, 2 stops and 4 resumes the sound at the given
        // offset; the volume set at 200 is also expected on the sound started next at 300.
        AudioSystem.postCommandEvent(3, 200);
        audio.postSetVolumeEvent(200, 0.5);
        play(0, 300);
        assertFalse(second.isPlaying());
        assertEquals(0.5f, shadowOf(second).getLeftVolume(), 0);
        assertEquals(0.5f, shadowOf(player(300)).getLeftVolume(), 0);

        AudioSystem.postCommandEvent(2, 100);
        AudioSystem.postCommandEvent(4, 200);
        play(0, 400);
        assertFalse(audio.IsSoundPlaying(100));
        assertTrue(second.isPlaying());
    }

    @Test
    public void pauseAllDropsEventsUntilResumeAll() throws Exception {
        play(0, 100);
        MediaPlayer first = player(100);
        // Command 5 pauses what plays, the play at 200 posted before command 6 is dropped, and
        // after command 6 the sound at 100 plays again.
        AudioSystem.postCommandEvent(5, -1);
        waitFor(() -> !first.isPlaying());
        audio.postPlayEventNew(0, 200, 50);
        AudioSystem.postCommandEvent(6, -1);
        play(0, 300);
        assertFalse(audio.IsSoundPlaying(200));
        assertTrue(first.isPlaying());
    }

    @Test
    public void markedLoopRestartsAndTheOldestUnloopedIsTakenPastTwenty() throws Exception {
        play(0, 100);
        // The sound was posted with type 0; marking it as a loop is expected to restart it when
        // its 1000 ms end, so it still plays at 1.5 s.
        audio.SetSoundLoop(100, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(audio.IsSoundPlaying(100) && player(100).isPlaying());

        // Twenty more sounds make 21: the oldest sound that does not loop, offset 1, is dropped,
        // while the loop at 100 and offset 2 stay.
        for (int offset = 1; offset <= 20; offset++) play(0, offset);
        assertTrue(audio.IsSoundPlaying(100) && audio.IsSoundPlaying(2));
        assertFalse(audio.IsSoundPlaying(1));
    }

    @Test
    public void focusFollowsTheWindowAndTheSystem() throws Exception {
        play(0, 100);
        MediaPlayer sound = player(100);
        AudioFocusHelper focus = ReflectionHelpers.getField(controller.get(), "mAudioFocusHelper");
        AudioManager manager = (AudioManager) controller.get().getSystemService(Context.AUDIO_SERVICE);

        // While the activity is paused, sound stops and requestFocus answers false without a
        // request reaching the AudioManager. After resume and window focus a request is made, and
        // its listener pauses on a transient loss and resumes on gain.
        controller.pause();
        waitFor(() -> !sound.isPlaying());
        assertFalse(focus.requestFocus());
        assertNull(shadowOf(manager).getLastAudioFocusRequest());

        controller.resume().windowFocusChanged(true);
        waitFor(sound::isPlaying);
        AudioManager.OnAudioFocusChangeListener listener = shadowOf(manager).getLastAudioFocusRequest().listener;
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        waitFor(() -> !sound.isPlaying());
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        waitFor(sound::isPlaying);
    }
}
