/*
 * Starts the article's audio through the bridge, lets host time pass and reads the bridge's state.
 * The stream lasts 5472 ms by the host's 8 bytes per millisecond, so 6000 ms runs past its end.
 */
package app.peldator.english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import app.webbridge.ArticleStore;

import java.io.IOException;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Playback through the media session, from the page's calls. */
public class PlaybackTest extends HostTest {
    static final String URL = "https://news.example/a/science/101.html", AUDIO = "https://news.example/audio/101.mp3";
    /**
     * Starts at positionMs with an empty fourth argument, then gives the session 200 ms to act.
     */
    void play(long positionMs) throws Exception {
        host.call("play", URL, AUDIO, "Bees", "", String.valueOf(positionMs));
        host.passTime(200);
    }

    @Test
    public void playsTheStreamFromThePositionAndReportsItInState() throws Exception {
        play(1000);
        JSONObject s = host.state();
        assertEquals(URL, s.getString("id"));
        assertTrue(s.getBoolean("playing"));
        // 5472 ms is the stream's byte count divided by 8.
        assertTrue(s.getLong("pos") >= 1000 && s.getLong("dur") == 5472);
    }

    @Test
    public void playsTheOfflineCopyFirstAndRetriesFromTheStreamWhenItFails() throws Exception {
        host.call("download", URL, "1");
        Uri offline = Uri.fromFile(ArticleStore.audioFile(host.activity, URL));
        play(0);
        // Once downloaded, the offline file is played instead of the stream.
        assertEquals(offline, host.activity.session.getCurrentItem().uri());

        // Making the file's preparation fail must send playback back to the stream, still playing.
        ShadowMediaPlayer.addException(DataSource.toDataSource(offline.toString()), new IOException("broken copy"));
        play(0);
        assertEquals(Uri.parse(AUDIO), host.activity.session.getCurrentItem().uri());
        assertTrue(host.state().getBoolean("playing"));
    }

    @Test
    public void pauses() throws Exception {
        play(0);
        host.call("pause");
        host.passTime(200);
        assertFalse(host.state().getBoolean("playing"));
    }

    @Test
    public void toggleStartsAgainFromTheBeginningOnceEnded() throws Exception {
        play(0);
        // The first toggle pauses; the second resumes and 6000 ms runs past the end; the third
        // restarts near zero instead of staying at the end.
        host.call("toggle");
        host.passTime(200);
        assertFalse(host.state().getBoolean("playing"));
        host.call("toggle");
        host.passTime(6000);
        assertTrue(host.state().getBoolean("ended"));
        host.call("toggle");
        host.passTime(200);
        JSONObject s = host.state();
        assertTrue(s.getBoolean("playing") && s.getLong("pos") < 1000);
    }

    @Test
    public void seeksByAndToClampedAtZero() throws Exception {
        play(3000);
        // From about 3200 ms, -5000 would go below zero and is clamped to 0; the 500 ms bound
        // allows for the 100 ms that pass.
        host.call("seekBy", "-5000");
        host.passTime(100);
        assertTrue(host.state().getLong("pos") < 500);
        host.call("seekTo", "2000");
        host.passTime(100);
        assertTrue(host.state().getLong("pos") >= 2000);
        host.call("seekTo", "-1");
        host.passTime(100);
        assertTrue(host.state().getLong("pos") < 500);
    }

    @Test
    public void setsTheSpeed() throws Exception {
        play(0);
        host.call("setSpeed", "1.5");
        host.passTime(200);
        assertEquals(1.5, host.state().getDouble("speed"), 0.001);
    }

    @Test
    public void loopsWithALoopChosenBeforeTheControllerConnects() throws Exception {
        host.finish();
        // Without start the controller is not connected, so setLoop can only be remembered and
        // applied once it connects.
        host = new AndroidHost(false);
        host.call("setLoop", "true");
        host.start();
        play(0);
        host.passTime(6000);
        JSONObject s = host.state();
        // 6000 ms passes the 5472 ms end, so still playing means it looped.
        assertTrue(s.getBoolean("playing") && !s.getBoolean("ended"));
    }

    @Test
    public void playsASegmentAndStopsAtItsEnd() throws Exception {
        play(0);
        host.call("playSegment", "1000", "2000");
        host.passTime(100);
        assertTrue(host.state().getLong("pos") >= 1000);
        // 1600 ms in all passes the segment's end at 2000 ms, where playback stops and b is reset
        // to 0.
        host.passTime(1500);
        JSONObject s = host.state();
        assertFalse(s.getBoolean("playing"));
        assertEquals(0, s.getLong("b"));
    }

    @Test
    public void keepsTheABLoop() throws Exception {
        play(0);
        host.call("setAB", "1000", "2000");
        // After 2500 ms playback has passed 2000 and jumped back to 1000 at least once, so pos
        // stays between A and B plus slack.
        host.passTime(2500);
        JSONObject s = host.state();
        assertTrue(s.getBoolean("playing"));
        assertTrue(s.getLong("pos") >= 1000 && s.getLong("pos") < 2200);
        assertEquals(2000, s.getLong("b"));
    }
}
