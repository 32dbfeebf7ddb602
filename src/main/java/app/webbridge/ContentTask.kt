/*
 * A job whose mode picks the work. Mode 0 loads the article. Mode 1 streams its audio to a .part
 * file, then renames it to the .mp3 that loadArticle reads as the offline flag. Mode 2 fetches a
 * URL and falls back to a file cache. Mode 3 returns an English to Traditional Chinese
 * translation. Other modes return the main translation plus terms grouped by part of speech. From
 * mode 3 up, the url field holds the text to translate.
 */
package app.webbridge

import app.peldator.english.MainActivity

import java.io.File
import java.net.HttpURLConnection
import java.net.URL

import org.json.JSONArray
import org.json.JSONObject

/** 內容相關工作:讀文（ArticleStore）/ 下載音檔 / 抓取網頁並快取 / 翻譯。 */
internal class ContentTask(
    private val activity: MainActivity, private val url: String, private val mode: Int
) : () -> Any {
    override fun invoke(): Any = when (mode) {
        0 -> ArticleStore.loadArticle(activity, url)
        1 -> {
            val audio = ArticleStore.loadArticle(activity, url).optString("audio")
            if (audio.isEmpty()) throw RuntimeException("這篇沒有音檔")
            val conn = (URL(audio).openConnection() as HttpURLConnection).apply {
                setRequestProperty("User-Agent", ArticleStore.UA)
                connectTimeout = 15000; readTimeout = 30000
            }
            val total = conn.contentLengthLong
            // Writing to .part first means the .mp3 only appears once the stream has been fully
            // copied.
            val part = File(ArticleStore.offlineDir(activity), "${ArticleStore.articleId(url)}.part")
            var done = 0L
            var lastPct = -1
            conn.inputStream.use { input ->
                part.outputStream().use { out ->
                    val buf = ByteArray(65536)
                    while (true) {
                        val r = input.read(buf); if (r < 0) break
                        out.write(buf, 0, r); done += r
                        // When the server sends no Content-Length, total is -1 and no progress
                        // reaches the page.
                        if (total <= 0) continue
                        val pct = (done * 100 / total).toInt()
                        // The page is told only when the whole percent changes, so it gets at most
                        // 101 calls however many reads occur.
                        if (pct != lastPct) {
                            lastPct = pct
                            activity.runScript("window.onDl && onDl(${JSONObject.quote(url)}, $pct)")
                        }
                    }
                }
            }
            part.renameTo(ArticleStore.audioFile(activity, url))
            true
        }
        2 -> {
            val cache = File(File(activity.filesDir, "cache").apply { mkdirs() }, "${url.hashCode()}.json")
            // Tries the network first and refreshes the cache on success. On failure it returns
            // the stale copy if one exists, otherwise it rethrows the error.
            runCatching { MainActivity.fetchText(url).also { cache.writeText(it) } }.getOrElse { if (cache.exists()) cache.readText() else throw it }
        }
        // Element 0 of the response is a list of segments, and each segment's first item is a
        // translated piece. The pieces are joined in order.
        3 -> MainActivity.fetchText(
            "https://translate.googleapis.com/translate_a/single?client=gtx&sl=en&tl=zh-TW&dt=t&q=" +
                java.net.URLEncoder.encode(url, "UTF-8")
        ).let { r -> val arr = JSONArray(r).getJSONArray(0); buildString { for (i in 0 until arr.length()) append(arr.getJSONArray(i).optString(0)) } }
        else -> {
            val r = MainActivity.fetchText(
                "https://translate.googleapis.com/translate_a/single?client=gtx&sl=en&tl=zh-TW&dt=t&dt=bd&q=" +
                    java.net.URLEncoder.encode(url, "UTF-8")
            )
            val arr = JSONArray(r)
            val main = arr.optJSONArray(0)?.optJSONArray(0)?.optString(0) ?: ""
            val pos = JSONArray()
            arr.optJSONArray(1)?.let { posArr ->
                for (i in 0 until posArr.length()) {
                    val e = posArr.getJSONArray(i); val terms = e.optJSONArray(1) ?: continue
                    // Entries without a term array are skipped, and at most the first five terms
                    // per part of speech are kept.
                    pos.put(JSONObject().put("pos", e.optString(0)).put("terms", JSONArray((0 until minOf(terms.length(), 5)).map { terms.getString(it) })))
                }
            }
            JSONObject().put("main", main).put("pos", pos)
        }
    }
}
