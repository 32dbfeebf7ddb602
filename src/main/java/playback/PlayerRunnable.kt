package playback

import app.peldator.english.MainActivity
import org.json.JSONObject
import tasks.Task

/**
 * Runs a worker job and hands the page its result, or the failure's message, under the request id:
 * onResult({"id": 1, "value": ...}) or onResult({"id": 1, "error": "..."}).
 */
class PlayerRunnable(private val task: Task, private val activity: MainActivity, private val requestId: Int) : Runnable {
    override fun run() {
        val reply = JSONObject().put("id", requestId)
        try { reply.put("value", task()) } catch (e: Exception) { reply.put("error", e.message ?: e.toString()) }
        activity.runScript("window.onResult && onResult($reply)")
    }
}
