/*
 * Plays a movie through MoviePlayerActivity as an intent describes it: a pack name, a byte offset
 * and size inside the pack, a volume and a subtitle list. setUp writes a 4096-byte pack where
 * PackFilesManager looks for it and captures the shadow of the MediaPlayer the activity creates.
 * The tests then step the main looper's clock to follow subtitles and completion.
 */
package com.norroren.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.norroren.GameView;
import com.norroren.PackFilesManager;
import com.norroren.R;
import com.norroren.TestState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

/** The movie player as the engine starts it: a byte range of a pack, with subtitles. */
@RunWith(RobolectricTestRunner.class)
public class MoviePlayerTest {
    private final ShadowLooper main = shadowOf(Looper.getMainLooper());
    private ShadowMediaPlayer player;

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        // The transform turns the descriptor into "movie@" plus its offset, so the data source
        // shows where in the pack playback begins: 512 from the intent gives "movie@512".
        DataSource.setFileDescriptorTransform((fd, offset) -> "movie@" + offset);
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
        PackFilesManager packs = new PackFilesManager();
        packs.Init(RuntimeEnvironment.getApplication());
        File pack = new File(packs.getDestinationFileName("movies.pack"));
        pack.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(pack)) {
            out.write(new byte[4096]);
        }
    }

    private static MoviesSubtitleItem subtitle(String text, float start, float end) {
        MoviesSubtitleItem item = new MoviesSubtitleItem();
        item.text = text;
        item.start = start;
        item.end = end;
        return item;
    }

    private ActivityController<MoviePlayerActivity> start(String packName) {
        ArrayList<MoviesSubtitleItem> subtitles = new ArrayList<>();
        subtitles.add(subtitle("Hello", 1, 2));
        subtitles.add(subtitle("Bye", 3, 4));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoviePlayerActivity.class)
                .putExtra("packName", packName).putExtra("offset", 512).putExtra("size", 1024)
                .putExtra("volume", 0.25f).putParcelableArrayListExtra("subtitles", subtitles);
        return Robolectric.buildActivity(MoviePlayerActivity.class, intent).setup();
    }

    @Test
    public void playsThePackRangeWithSubtitlesAndClosesAtTheEnd() {
        // A 5000 ms duration puts completion after both subtitles.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        ActivityController<MoviePlayerActivity> controller = start("movies.pack");
        TextView text = controller.get().findViewById(R.id.subtitle_text_view);
        assertEquals(DataSource.toDataSource("movie@512"), player.getDataSource());
        assertEquals(0.25f, player.getLeftVolume(), 0);
        assertTrue(GameView.mPlayingMovie);

        // Subtitles run from 1 to 2 s and from 3 to 4 s: at 1.55 s "Hello" shows, at 2.55 s the
        // text is empty, and at 3.55 s "Bye" shows.
        main.idleFor(Duration.ofMillis(1550));
        assertEquals("Hello", text.getText().toString());
        main.idleFor(Duration.ofMillis(1000));
        assertEquals("", text.getText().toString());
        main.idleFor(Duration.ofMillis(1000));
        assertEquals("Bye", text.getText().toString());

        // At 5.55 s the 5000 ms movie has ended, which is expected to clear the playing flag and
        // finish the activity.
        main.idleFor(Duration.ofMillis(2000));
        assertFalse(GameView.mPlayingMovie);
        assertTrue(controller.get().isFinishing());

        // After destroy the subtitle view must keep the text the test set, so no subtitle update
        // may still be pending on the looper.
        controller.pause().stop().destroy();
        text.setText("x");
        main.idleFor(Duration.ofMillis(500));
        assertEquals("x", text.getText().toString());
    }

    @Test
    public void aPackOrVideoThatCantBeOpenedFinishes() {
        // A pack name with no file is expected to finish the activity by the end of setup.
        assertTrue(start("missing.pack").get().isFinishing());

        // No media info is provided for this source in this test, and the activity is expected to
        // finish once the main looper has run, clearing the playing flag as well.
        MoviePlayerActivity unplayable = start("movies.pack").get();
        main.idle();
        assertTrue(unplayable.isFinishing());
        assertFalse(GameView.mPlayingMovie);
    }
}
