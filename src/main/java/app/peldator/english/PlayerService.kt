package app.peldator.english

import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
import playback.PlayerState

/** The media session service: it owns the player and the session that MainActivity's controller reaches. */
class PlayerService : MediaSessionService() {
    private lateinit var session: MediaSession

    override fun onCreate() {
        super.onCreate()
        session = MediaSession(PlayerState(this))
    }

    override fun onGetSession() = session

    override fun onDestroy() {
        session.player.release()
        super.onDestroy()
    }
}
