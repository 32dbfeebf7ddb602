/*
 * Calls the bridge through AndroidHost and checks what it leaves behind: the notification service,
 * the recorder, speech, the window flag, back handling and fullscreen video. Page scripts are read
 * through ran and lastScript, and permission requests are granted by the host unless a test
 * answers one itself.
 */
package app.peldator.english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

/** The notification service, recording, speech, the screen and the activity's own jobs. */
public class ActivityJobsTest extends HostTest {
    /**
     * The posted playback notification, read back from the notification manager by its id 1.
     */
    Notification notification() {
        return shadowOf(host.activity.getSystemService(NotificationManager.class)).getNotification(1);
    }

    @Test
    public void playStateStartsTheServiceOnceAndUpdatesItsNotification() throws Exception {
        // Playing asks for the notification permission and starts PlayService; the host grants the
        // one and runs the other while idling.
        host.call("playState", "true", "Bees");
        PlayService service = PlayService.instance;
        assertNotNull(service);
        assertEquals("android.permission.POST_NOTIFICATIONS", shadowOf(host.activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("Bees", notification().extras.getString(Notification.EXTRA_TITLE));
        Intent toggle = shadowOf(notification().actions[0].actionIntent).getSavedIntent();
        assertEquals("app.peldator.english.TOGGLE", toggle.getAction());
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        // A second start reaches the same service, which retitles the notification and, when
        // paused, leaves the foreground.
        host.call("playState", "false", "Train");
        assertSame(service, PlayService.instance);
        assertEquals("Train", notification().extras.getString(Notification.EXTRA_TITLE));
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void stopPlaybackStopsTheService() throws Exception {
        host.call("playState", "true", "Bees");
        host.call("stopPlayback");
        // The host destroys a stopped service, and onDestroy clears instance.
        assertNull(PlayService.instance);
    }

    @Test
    public void theNotificationsToggleReachesThePage() {
        // The notification's action delivers this intent to the running activity, which hands the
        // page togglePlay().
        host.controller.newIntent(new Intent("app.peldator.english.TOGGLE"));
        host.idle();
        assertTrue(host.ran("togglePlay()"));
    }

    @Test
    public void keepsTheScreenOn() throws Exception {
        host.call("keepScreenOn", "true");
        assertTrue((host.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        host.call("keepScreenOn", "false");
        assertEquals(0, host.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void recordsAfterAskingForTheMicrophoneAndPlaysTheRecordingBack() throws Exception {
        host.call("recStart");
        assertEquals("android.permission.RECORD_AUDIO", shadowOf(host.activity).getLastRequestedPermission().requestedPermissions[0]);
        // Recording begins only after the host has granted the microphone.
        assertTrue(host.ran("onRec('rec')"));
        host.call("recStop");
        assertTrue(host.ran("onRec('done')"));
        // A second stop with nothing recording reports idle rather than done.
        host.call("recStop");
        assertEquals("window.onRec && onRec('idle')", host.lastScript("window.onRec"));
        host.call("recPlay");
        assertTrue(host.ran("onRec('playing')"));
        // HostRecorder writes 16000 bytes, which the host's player plays as 16000 / 8 = 2000 ms,
        // so 2500 ms is enough to finish.
        host.passTime(2500);
        assertEquals("window.onRec && onRec('played')", host.lastScript("window.onRec"));
    }

    @Test
    public void aTruncatedRecordingIsReportedWhenPlayed() throws Exception {
        File file = host.activity.getRecordingFile();
        // An empty recording whose preparation is made to fail must be reported as an error.
        assertTrue(file.createNewFile());
        ShadowMediaPlayer.addException(DataSource.toDataSource(file.getAbsolutePath()), new IOException("Prepare failed"));
        host.call("recPlay");
        assertEquals("window.onRec && onRec('err')", host.lastScript("window.onRec"));
    }

    @Test
    public void aDeniedMicrophoneIsReported() {
        // Marks a microphone request as outstanding, so the denied answer to request code 1 is
        // taken as its result.
        host.activity.micPermissionPending = true;
        host.activity.onRequestPermissionsResult(1, new String[] {"android.permission.RECORD_AUDIO"}, new int[] {PackageManager.PERMISSION_DENIED});
        host.idle();
        assertEquals("window.onRec && onRec('denied')", host.lastScript("window.onRec"));
    }

    @Test
    public void theRecordingStopsWhenTheActivityPauses() throws Exception {
        host.call("recStart");
        // Pausing must drop the recorder and tell the page it is idle.
        host.controller.pause();
        host.idle();
        assertNull(host.activity.getRecorder());
        assertEquals("window.onRec && onRec('idle')", host.lastScript("window.onRec"));
    }

    @Test
    public void speaksInUsEnglish() throws Exception {
        // The rate argument is not checked; only the text, language and flush mode are.
        host.call("speak", "hello there", "0.8");
        ShadowTextToSpeech tts = shadowOf(host.activity.tts);
        assertEquals("hello there", tts.getLastSpokenText());
        assertEquals(Locale.US, tts.getCurrentLanguage());
        assertEquals(TextToSpeech.QUEUE_FLUSH, tts.getQueueMode());
    }

    @Test
    public void tellsWhenTheAppIsInTheBackground() {
        assertFalse(host.app.inBackground());
        // The app counts as in the background once the activity is stopped, and in front again
        // after it resumes.
        host.controller.pause().stop();
        assertTrue(host.app.inBackground());
        host.controller.restart().resume();
        assertFalse(host.app.inBackground());
    }

    @Test
    public void backGoesToThePageFirst() {
        host.activity.onBackPressed();
        assertTrue(host.ran("goBack()"));
        // The page answers goBack() with true when it handled back itself, so the activity stays.
        shadowOf(host.activity.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        assertFalse(host.activity.isFinishing());
        host.activity.onBackPressed();
        // false means the page had nothing to go back to, so the activity finishes.
        shadowOf(host.activity.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("false");
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void showsFullscreenVideoAndLeavesItOnBack() {
        View video = new View(host.activity);
        host.activity.webView.getWebChromeClient().onShowCustomView(video, () -> { });
        // The fullscreen view replaces the page inside rootLayout until back is pressed.
        assertSame(host.activity.rootLayout, video.getParent());
        assertEquals(View.GONE, host.activity.webView.getVisibility());
        host.activity.onBackPressed();
        host.idle();
        assertNull(video.getParent());
        assertEquals(View.VISIBLE, host.activity.webView.getVisibility());
        // Leaving fullscreen also tells the page through exitFull().
        assertTrue(host.ran("exitFull()"));
    }
}
