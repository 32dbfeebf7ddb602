/*
 * Turns an article page into a JSONObject of url, title, date, image, audio link and body
 * paragraphs, then caches it as JSON in the offline directory under the article's id. loadArticle
 * reads that cache first. The "offline" flag is never stored; each load recomputes it from whether
 * the matching .mp3 exists. audioFile, the cache and ContentTask's download all name files through
 * articleId, so one article's files share one id.
 */
package app.webbridge

import android.content.Context

import html.ParagraphCollector

import java.io.File
import java.net.HttpURLConnection
import java.net.URL

import org.json.JSONObject
import org.jsoup.Jsoup
import org.jsoup.safety.Safelist

internal object ArticleStore {
    // 文章網址的路徑格式
    @JvmField val ARTICLE_PATTERN = Regex("""^/a/[^/]+/(\d+)\.html$""")

    // 允許的標籤:b/strong/em/i/u/br
    val SAFE_TAGS = Safelist().apply {
        addTags("b", "strong", "em", "i", "u", "br")
    }
    val UA = "Mozilla/5.0 (Linux; Android 14) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124 Mobile Safari/537.36"

    @JvmStatic fun offlineDir(a: Context) = File(a.filesDir, "offline").apply { mkdirs() }
    /**
     * Takes the digits before ".html", so ".../12345.html" gives "12345". URLs without that form
     * fall back to their hashCode, which can be negative but stays the same for the same URL.
     */
    fun articleId(url: String) = Regex("""(\d+)\.html""").find(url)?.groups?.get(1)?.value ?: url.hashCode().toString()
    @JvmStatic fun audioFile(a: Context, url: String) = File(offlineDir(a), "${articleId(url)}.mp3")

    fun fetchText(u: String): String {
        val conn = URL(u).openConnection() as HttpURLConnection
        conn.setRequestProperty("User-Agent", UA)
        conn.connectTimeout = 15000; conn.readTimeout = 30000
        // A status outside 200–299 throws before anything is read, so loadArticle writes no cache
        // for a failed page.
        if (conn.responseCode !in 200..299) throw RuntimeException("HTTP ${conn.responseCode}")
        return conn.inputStream.bufferedReader().use { it.readText() }
    }

    // 抽出 h1、內文 div.wsw、媒體（音檔、照片、發布日)
    fun loadArticle(a: Context, url: String): JSONObject {
        val cache = File(offlineDir(a), "${articleId(url)}.json")
        if (cache.exists()) return JSONObject(cache.readText()).put("offline", audioFile(a, url).exists())
        val page = Jsoup.parse(fetchText(url))
        val title = cleanTitle(page.selectFirst("h1")?.text()?.trim() ?: "")
        // Picks the first audio source containing ".mp3". An empty string means no audio, which
        // audioDuration and ContentTask check for.
        val audio = page.select("audio[src]").map { it.attr("abs:src") }.firstOrNull { ".mp3" in it } ?: ""
        val img = page.selectFirst("meta[property=og:image]")?.attr("content") ?: ""
        // Keeps the first ten characters, the yyyy-MM-dd part of an ISO datetime value.
        val date = page.selectFirst("time[datetime]")?.attr("datetime")?.take(10) ?: ""
        // 逐一處理內文子元素,收集成段落陣列
        val collector = ParagraphCollector(1)
        page.selectFirst("div.wsw")?.children()?.forEach { collector.add(it) }
        val result = JSONObject()
            .put("url", url).put("title", title).put("date", date).put("img", img)
            .put("audio", audio).put("paras", collector.output)
        // A cache hit skips the network entirely, so a changed page is not refetched while this
        // file exists.
        cache.writeText(result.toString())  // 快取不存 offline(載入時另算)
        return result.put("offline", false)
    }

    // 音檔位元率假設為 64 kbps
    private const val BITS_PER_SEC = 64000

    // 音檔秒數:用 HEAD 回應的 Content-Length ÷ 64 kbps 換算(不下載整檔)
    @JvmStatic fun audioDuration(a: Context, url: String): Int {
        val audio = loadArticle(a, url).optString("audio").ifEmpty { return 0 }
        val conn = URL(audio).openConnection() as HttpURLConnection
        conn.requestMethod = "HEAD"
        conn.setRequestProperty("User-Agent", UA)
        conn.connectTimeout = 15000; conn.readTimeout = 15000
        val len = conn.contentLengthLong
        conn.disconnect()
        // Bytes times 8 divided by 64000, so 960000 bytes gives 120 seconds. A missing length (-1)
        // gives 0.
        return if (len > 0) (len * 8 / BITS_PER_SEC).toInt() else 0
    }

    // 將彎引號統一換成直引號
    private fun cleanTitle(s: String): String =
        s.replace('’', '\'').replace('‘', '\'').replace('“', '"').replace('”', '"')
}
