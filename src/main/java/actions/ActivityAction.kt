package actions

import androidx.media3.session.MediaController
import app.peldator.english.MainActivity
import com.google.common.util.concurrent.ListenableFuture

/**
 * Once the controller is connected: the activity keeps it as its session, the retry listener is
 * registered, a loop chosen before is applied, and the playback state is published.
 */
class ActivityAction(private val activity: MainActivity, private val future: ListenableFuture<MediaController>, mode: Int) : Runnable {
    override fun run() {
        val controller = future.get()
        activity.session = controller
        controller.addListener(activity.retryListener)
        if (activity.pendingLoop) controller.setRepeatMode(1)
        activity.publishPlaybackState()
    }
}
