package playback

import app.peldator.english.MainActivity
import java.util.concurrent.Executor

/** Runs what the media controller's future hands it on the activity's main thread. */
class ErrorListener(mode: Int, private val activity: MainActivity) : Executor {
    override fun execute(command: Runnable) { activity.handler.post(command) }
}
