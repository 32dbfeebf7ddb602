/*
 * Fetches the listing page and returns one slice of its article links as url and title objects.
 */
package playback

import app.webbridge.ArticleStore
import org.json.JSONArray
import org.json.JSONObject
import org.jsoup.Jsoup
import tasks.Task

/** The article list: each distinct article link of the site's listing page, [offset, offset + limit) of them. */
class ListTask(private val offset: Int, private val limit: Int, mode: Int) : Task {
    override fun invoke(): Any {
        val page = Jsoup.parse(ArticleStore.fetchText(LISTING), LISTING)
        // Hrefs are resolved against the listing's address and kept only when their path matches
        // the article pattern; a repeated link keeps its first title.
        val links = page.select("a[href]").map { it.attr("abs:href") to it.text().trim() }
            .filter { (url, _) -> ArticleStore.ARTICLE_PATTERN.matches(java.net.URI(url).path ?: "") }
            .distinctBy { it.first }
        val out = JSONArray()
        // With offset 10 and limit 5, items 10 to 14 are returned, or fewer when the list is
        // shorter.
        links.drop(offset).take(limit).forEach { (url, title) -> out.put(JSONObject().put("url", url).put("title", title)) }
        return out
    }

    companion object {
        const val LISTING = "https://news.example/z/learning-english.html"
    }
}
