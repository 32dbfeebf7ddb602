// Stand-in for media3's MediaSession: the player that a session service offers to controllers.
package androidx.media3.session;

import playback.PlayerState;

public final class MediaSession {
    public final PlayerState player;

    public MediaSession(PlayerState player) {
        this.player = player;
    }
}
