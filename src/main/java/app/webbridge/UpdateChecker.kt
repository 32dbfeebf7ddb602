/*
 * Mode 0 returns a fixed cache file path. Mode 1 reads a JSON manifest and returns its versionName
 * when AppUtils reports an update is needed, and "" otherwise or on any failure. Other modes start
 * download and install, passing a mode-3 instance whose (Int) callback forwards progress to the
 * page's onUpd.
 */
package app.webbridge

import app.peldator.english.MainActivity

import p0.AppUtils

import java.io.File
import java.net.HttpURLConnection
import java.net.URL

import org.json.JSONObject

/** 模式 0:錄音暫存檔 / 模式 1:檢查更新,有新版回傳版本名稱,否則空字串 / 其他:下載並安裝新版。也作為下載進度回呼。 */
internal class UpdateChecker(private val activity: MainActivity, private val mode: Int) : () -> Any, (Int) -> Any {
    override fun invoke(): Any = when (mode) {
        0 -> File(activity.cacheDir, "shadow.m4a")
        1 -> runCatching {
            val json = JSONObject(
                (URL("https://updates.example/English.json").openConnection() as HttpURLConnection)
                    .run { connectTimeout = 8000; readTimeout = 8000; inputStream.bufferedReader().use { it.readText() } }
            )
            val newName = json.getString("versionName")
            if (AppUtils.isUpdateNeeded(activity, json.getLong("versionCode"), newName)) newName else ""
        }.getOrDefault("")
        else -> startUpdate()
    }

    private fun startUpdate(): Boolean {
        AppUtils.downloadAndInstall(activity, "https://updates.example/English.apk", UpdateChecker(activity, 3))
        return true
    }

    /**
     * Called with progress values and passes them to the page only if window.onUpd is defined.
     */
    override fun invoke(n: Int) { activity.runScript("window.onUpd && onUpd($n)") }
}
