// Stand-in for media3's player: plays one media item through android.media.MediaPlayer, with the
// player states 1 idle, 2 buffering, 3 ready and 4 ended.
package playback;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;

import java.util.ArrayList;
import java.util.List;

import media.MediaItemInfo;
import media.PlaybackError;
import media.PlaybackListener;
import media.SpeedParameters;

public final class PlayerState {
    private final Context context;
    private final List<PlaybackListener> listeners = new ArrayList<>();
    private MediaPlayer player = new MediaPlayer();
    private MediaItemInfo item;
    private PlaybackError error;
    private int state = 1;
    private boolean prepared;
    private boolean playWhenReady;
    private long startMs;
    private float speed = 1f;

    public PlayerState(Context context) {
        this.context = context;
        player.setOnPreparedListener(p -> {
            prepared = true;
            state = 3;
            if (startMs > 0) p.seekTo((int) startMs);
            applySpeed();
            if (playWhenReady) p.start();
        });
        player.setOnCompletionListener(p -> state = 4);
        player.setOnErrorListener((p, what, extra) -> {
            fail(new PlaybackError("ERROR_CODE_" + what, "MediaPlayer error " + what + "/" + extra));
            return true;
        });
    }

    public boolean isConnected() {
        return player != null;
    }

    public void addListener(PlaybackListener listener) {
        listeners.add(listener);
    }

    public void setMediaItem(MediaItemInfo item, long positionMs) {
        player.reset();
        this.item = item;
        startMs = positionMs;
        prepared = false;
        error = null;
        state = 1;
    }

    public void prepare() {
        try {
            player.setDataSource(context, item.uri());
            state = 2;
            player.prepareAsync();
        } catch (Exception e) {
            fail(new PlaybackError("ERROR_CODE_IO", e.getMessage()));
        }
    }

    private void fail(PlaybackError e) {
        error = e;
        state = 1;
        prepared = false;
        for (PlaybackListener l : new ArrayList<>(listeners)) l.onError(e);
    }

    public void play() {
        playWhenReady = true;
        if (prepared) {
            player.start();
            state = 3;
        }
    }

    public void pause() {
        playWhenReady = false;
        if (prepared) player.pause();
    }

    public void seekTo(long positionMs) {
        if (!prepared) {
            startMs = positionMs;
            return;
        }
        player.seekTo((int) positionMs);
        if (state == 4) state = 3;
    }

    /**
     * Any non-zero mode loops the one MediaPlayer; media3 tells REPEAT_MODE_ONE apart from
     * REPEAT_MODE_ALL, which differ only when there is more than one item.
     */
    public void setRepeatMode(int mode) {
        player.setLooping(mode != 0);
    }

    public void setPlaybackParameters(SpeedParameters params) {
        speed = params.speed;
        if (prepared) applySpeed();
    }

    private void applySpeed() {
        player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        if (!playWhenReady) player.pause();
    }

    public SpeedParameters getPlaybackParameters() {
        return new SpeedParameters(speed);
    }

    public long getPosition() {
        return prepared ? player.getCurrentPosition() : startMs;
    }

    public long getDuration() {
        return prepared ? player.getDuration() : -9223372036854775807L;
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public int getPlaybackState() {
        return state;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /**
     * Always 0 here, media3's PLAYBACK_SUPPRESSION_REASON_NONE; media3's player gives a reason,
     * such as a transient loss of audio focus, while playback is held back.
     */
    public int getPlaybackSuppressionReason() {
        return 0;
    }

    public PlaybackError getPlayerError() {
        return error;
    }

    public MediaItemInfo getCurrentItem() {
        return item;
    }

    public void release() {
        player.release();
        player = null;
    }
}
