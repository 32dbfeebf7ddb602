/*
 * Runs one media or recorder action on the main thread, chosen by the mode WebAppBridge passes. 0
 * publishes playback state, 1 toggles play and pause, 2 plays the recording, and 3 stops
 * recording. 4 stops PlayService, 5 starts recording once the microphone permission is granted,
 * and any other value pauses. Recorder outcomes reach the page as window.onRec calls with
 * 'playing', 'done', 'idle' or 'err'. Any throwable from a case leaves run unchanged through
 * rethrow.
 */
package app.webbridge;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;

import app.peldator.english.MainActivity;
import app.peldator.english.PlayService;

import playback.PlayerController;

import runtime.Checks;

public final class MediaActionTask implements Runnable {
    public final int mode;
    public final MainActivity activity;

    public MediaActionTask(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            switch (mode) {
                case 0: {
                    activity.publishPlaybackState();
                    return;
                }
                case 1: {
                    PlayerController controller = activity.session;
                    if (controller == null) return;
                    // In playback state 4 the position goes back to 0 before the toggle, so a play
                    // from that state starts at the beginning.
                    if (controller.getPlaybackState() == 4) controller.seekTo(0L);
                    if (controller.isPlaying()) controller.pause();
                    else controller.play();
                    return;
                }
                case 2: {
                    // With no recording file nothing happens and the page gets no onRec call.
                    if (activity.getRecordingFile().exists()) {
                        MediaPlayer prev = activity.player;
                        // The previous player is released first, so the activity never holds two
                        // players for the recording.
                        if (prev != null) prev.release();
                        activity.player = null;
                        MediaPlayer player = new MediaPlayer();
                        try {
                            player.setDataSource(activity.getRecordingFile().getAbsolutePath());
                            // When the clip ends, PlayCompletionListener reports 'played' to the
                            // page.
                            player.setOnCompletionListener(new PlayCompletionListener(activity));
                            // prepare() is synchronous and throws IOException for a recording that
                            // can't be read, e.g. a truncated file.
                            player.prepare();
                            player.start();
                        } catch (Exception e) {
                            // A recording that can't be played is reported to the page, and its
                            // player released.
                            player.release();
                            activity.runScript("window.onRec && onRec('err')");
                            return;
                        }
                        // The player is stored only after start succeeds, so a failed player never
                        // lands in activity.player.
                        activity.player = player;
                        activity.runScript("window.onRec && onRec('playing')");
                    }
                    return;
                }
                case 3: {
                    // stopRecording's result picks the state reported to the page: true gives
                    // 'done', false gives 'idle'.
                    boolean saved = activity.stopRecording();
                    String state = saved ? "done" : "idle";
                    activity.runScript("window.onRec && onRec('" + state + "')");
                    return;
                }
                case 4: {
                    Checks.checkNotNull(activity, "ctx");
                    // Only the service is stopped here; the session itself is not paused by this
                    // case.
                    activity.stopService(new Intent(activity, PlayService.class));
                    return;
                }
                case 5:
                    // Without RECORD_AUDIO this run only sets micPermissionPending and requests
                    // the permission with request code 1. Recording does not start in this run.
                    if (activity.checkSelfPermission("android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
                        activity.micPermissionPending = true;
                        activity.requestPermissions(new String[]{"android.permission.RECORD_AUDIO"}, 1);
                    } else {
                        MediaPlayer prev = activity.player;
                        // Any playback of an earlier recording is released before recording
                        // starts.
                        if (prev != null) prev.release();
                        activity.player = null;
                        try {
                            activity.startRecording();
                        } catch (Exception e) {
                            // A failure to start recording is reported as 'err' and is not
                            // rethrown.
                            activity.runScript("window.onRec && onRec('err')");
                        }
                    }
                    return;
                default: {
                    PlayerController controller = activity.session;
                    if (controller != null) controller.pause();
                    return;
                }
            }
        } catch (Throwable thrown) {
            // Checked exceptions also pass through rethrow without being wrapped.
            throw rethrow(thrown);
        }
    }

    // rethrows checked exceptions (e.g. from MediaPlayer) unchanged
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets any Throwable escape run unwrapped. The RuntimeException return
        // type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
