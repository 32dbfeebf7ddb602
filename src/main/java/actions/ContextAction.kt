package actions

import android.content.Context
import android.content.Intent
import app.peldator.english.MainActivity
import p0.AppUtils

/**
 * Posted when the app has been left with an update pending: while it still is, the app is brought
 * back to the front, where the update's progress and the installer's prompt are shown.
 */
class ContextAction(mode: Int, private val context: Context) : Runnable {
    override fun run() {
        if (AppUtils.downloadUrl == null) return
        context.startActivity(Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
