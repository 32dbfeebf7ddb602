// Stand-in for media3's Player as a controller sees it: each call goes to the session's player.
package playback;

import android.os.Looper;

import media.MediaItemInfo;
import media.PlaybackError;
import media.PlaybackListener;
import media.SpeedParameters;

public class PlayerController {
    public final PlayerState controller;

    protected PlayerController(PlayerState controller) {
        this.controller = controller;
    }

    /** Controller calls belong on the main thread, where the session's player lives. */
    public void ensureConnected() {
        if (Looper.myLooper() != Looper.getMainLooper()) throw new IllegalStateException("Player is accessed on the wrong thread");
    }

    /**
     * Each call goes straight to the shared PlayerState with no thread check, unlike media3's
     * MediaController, which throws when called off its application thread.
     */
    public void addListener(PlaybackListener listener) { controller.addListener(listener); }
    public void setMediaItem(MediaItemInfo item, long positionMs) { controller.setMediaItem(item, positionMs); }
    public void prepare() { controller.prepare(); }
    public void play() { controller.play(); }
    public void pause() { controller.pause(); }
    public void seekTo(long positionMs) { controller.seekTo(positionMs); }
    public void setRepeatMode(int mode) { controller.setRepeatMode(mode); }
    public SpeedParameters getPlaybackParameters() { return controller.getPlaybackParameters(); }
    public long getPosition() { return controller.getPosition(); }
    public long getDuration() { return controller.getDuration(); }
    public boolean isPlaying() { return controller.isPlaying(); }
    public int getPlaybackState() { return controller.getPlaybackState(); }
    public boolean getPlayWhenReady() { return controller.getPlayWhenReady(); }
    public int getPlaybackSuppressionReason() { return controller.getPlaybackSuppressionReason(); }
    public PlaybackError getPlayerError() { return controller.getPlayerError(); }
    public MediaItemInfo getCurrentItem() { return controller.getCurrentItem(); }
}
