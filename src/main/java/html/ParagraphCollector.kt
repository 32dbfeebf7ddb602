package html

import app.webbridge.ArticleStore
import org.json.JSONArray
import org.jsoup.Jsoup
import org.jsoup.nodes.Element

/** Collects an article body's paragraphs, each as HTML cleaned to ArticleStore.SAFE_TAGS, into a JSON array. */
class ParagraphCollector(mode: Int) {
    val output = JSONArray()

    fun add(e: Element) {
        if (e.tagName() != "p" || e.text().isBlank()) return
        output.put(Jsoup.clean(e.html(), ArticleStore.SAFE_TAGS).trim())
    }
}
