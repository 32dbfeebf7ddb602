/*
 * Posts the playback notification as notification 1 and moves the service in and out of the
 * foreground. Each start command posts it with the intent's playing flag and title, then leaves
 * the foreground when not playing. updateState does the same later without a new start, reusing
 * the stored title.
 */
package app.peldator.english

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent

/**
 * The playback notification: notification 1 with the article's title and a play or pause action
 * that brings MainActivity the TOGGLE intent. It stays in the foreground while playing.
 */
class PlayService : Service() {
    /**
     * The last title shown, so updateState(true) can rebuild the notification without being told
     * it again.
     */
    private var title = ""

    override fun onBind(intent: Intent?) = null

    override fun onCreate() {
        super.onCreate()
        getSystemService(NotificationManager::class.java)!!
            .createNotificationChannel(NotificationChannel(CHANNEL, "Playback", NotificationManager.IMPORTANCE_LOW))
        instance = this
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent counts as paused, with an empty title.
        val playing = intent?.getBooleanExtra("playing", false) ?: false
        startForeground(1, buildNotification(playing, intent?.getStringExtra("title") ?: ""))
        // Detaching keeps the paused notification on screen while the service leaves the
        // foreground.
        if (!playing) updateState(false)
        return START_NOT_STICKY
    }

    fun buildNotification(playing: Boolean, title: String): Notification {
        this.title = title
        val toggle = Intent(this, MainActivity::class.java).setAction("app.peldator.english.TOGGLE")
        val action = Notification.Action.Builder(null, if (playing) "Pause" else "Play",
            PendingIntent.getActivity(this, 0, toggle, PendingIntent.FLAG_IMMUTABLE)).build()
        // Ongoing only while playing, so a paused notification can be swiped away.
        return Notification.Builder(this, CHANNEL)
            .setSmallIcon(if (playing) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play)
            .setContentTitle(title).addAction(action).setOngoing(playing).build()
    }

    fun updateState(playing: Boolean) {
        if (playing) startForeground(1, buildNotification(true, title)) else stopForeground(STOP_FOREGROUND_DETACH)
    }

    override fun onDestroy() {
        instance = null
        super.onDestroy()
    }

    companion object {
        private const val CHANNEL = "play"
        @JvmField var instance: PlayService? = null
    }
}
