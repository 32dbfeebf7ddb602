package app.webbridge;

import android.net.Uri;

import app.peldator.english.MainActivity;

import media.MediaItemInfo;
import media.MediaItemInfoBuilder;
import media.PlaybackError;
import media.PlaybackListener;

import playback.PlayerController;

import runtime.Checks;

public final class RetryPlaybackListener implements PlaybackListener {
    public final MainActivity activity;

    public RetryPlaybackListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onError(PlaybackError error) {
        Checks.checkNotNull(error, "error");
        PlayerController controller = activity.session;
        if (controller == null) return;
        // when the offline copy fails, retry once from the stream URL at the same position
        if (activity.playingOffline && activity.streamUrl.length() != 0) {
            // playingOffline is cleared first, so a later error, even one from the stream, never
            // triggers another retry. An empty stream URL means there is nothing to fall back to.
            activity.playingOffline = false;
            MediaItemInfo item = controller.getCurrentItem();
            if (item == null) return;
            MediaItemInfoBuilder builder = item.toBuilder();
            builder.uri = Uri.parse(activity.streamUrl);
            // The current item's other settings and the current position are kept, and only the
            // URI changes.
            controller.setMediaItem(builder.build(), controller.getPosition());
            controller.prepare();
            controller.play();
        }
    }
}
