/*
 * Decides whether an offered version code beats the installed one, and streams an update APK into
 * a package installer session, reporting whole percentages as it goes. downloadUrl is set for the
 * whole download and cleared when it fails. The installer reports back through a broadcast that
 * starts its confirmation prompt.
 */
package p0

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInstaller
import java.net.HttpURLConnection
import java.net.URL

/** The update: whether an offered version is newer, and its download handed to the system installer. */
object AppUtils {
    /** The APK's address while an update is pending. */
    @Volatile var downloadUrl: String? = null

    /**
     * Equal codes give false: only a strictly higher code counts as an update.
     */
    @Suppress("DEPRECATION")
    fun isUpdateNeeded(context: Context, versionCode: Long, versionName: String): Boolean =
        versionCode > context.packageManager.getPackageInfo(context.packageName, 0).versionCode

    fun downloadAndInstall(context: Context, url: String, progress: (Int) -> Any) {
        downloadUrl = url
        try {
            val conn = URL(url).openConnection() as HttpURLConnection
            if (conn.responseCode != 200) throw RuntimeException("HTTP ${conn.responseCode}")
            val total = conn.contentLengthLong
            val installer = context.packageManager.packageInstaller
            val id = installer.createSession(PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL))
            installer.openSession(id).use { session ->
                session.openWrite("update.apk", 0, total).use { out ->
                    conn.inputStream.use { input ->
                        val buf = ByteArray(65536)
                        var done = 0L
                        var lastPct = -1
                        while (true) {
                            val r = input.read(buf); if (r < 0) break
                            out.write(buf, 0, r); done += r
                            // Whole percent of the bytes so far, e.g. 65536 of 1,000,000 bytes
                            // gives 6; an unknown length (0 or less) skips reporting entirely.
                            val pct = if (total > 0) (done * 100 / total).toInt() else continue
                            // Each percentage is reported once, however many reads it spans.
                            if (pct != lastPct) { lastPct = pct; progress(pct) }
                        }
                    }
                    // Flushes the written APK to disk before the session is committed.
                    session.fsync(out)
                }
                session.commit(installStatus(context).intentSender)
            }
        } catch (e: Exception) {
            // The pending mark is cleared before rethrowing, so a failed download no longer counts
            // as pending.
            downloadUrl = null
            throw e
        }
    }

    /** Where the installer reports: when it needs the user's confirmation, its prompt is started. */
    private fun installStatus(context: Context): PendingIntent {
        val action = context.packageName + ".INSTALL_STATUS"
        context.applicationContext.registerReceiver(object : BroadcastReceiver() {
            @Suppress("DEPRECATION")
            override fun onReceive(c: Context, intent: Intent) {
                val prompt = intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT) ?: return
                c.startActivity(prompt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        }, IntentFilter(action), Context.RECEIVER_NOT_EXPORTED)
        // Mutable so the installer can add its status extras, among them the prompt read above.
        return PendingIntent.getBroadcast(context, 0, Intent(action).setPackage(context.packageName), PendingIntent.FLAG_MUTABLE)
    }
}
