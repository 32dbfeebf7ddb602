package app.peldator.english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.webbridge.ArticleStore;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The worker jobs of the bridge, against the web stand-in. */
public class WorkerJobsTest extends HostTest {
    static final String BEES = "https://news.example/a/science/101.html", TRAIN = "https://news.example/a/travel/102.html";
    /**
     * Runs one bridge call and returns the JSON that the page was given for it, so value or error
     * can be read off it.
     */
    JSONObject call(String name, String... args) throws Exception {
        host.call(name, args);
        return host.lastResult();
    }

    @Test
    public void listsEachArticleLinkOnceAPageAtATime() throws Exception {
        JSONArray all = call("list", "0", "10", "1").getJSONArray("value");
        assertEquals(3, all.length());
        assertEquals(TRAIN, all.getJSONObject(1).getString("url"));
        assertEquals("A Faster Train to the Coast", all.getJSONObject(1).getString("title"));
        // Read as start, count and id: the full call from 0 asks for up to 10 and gets three
        // distinct links, and starting at 1 with a count of 1 gives just the train article, the
        // second entry of the full list.
        JSONArray second = call("list", "1", "1", "2").getJSONArray("value");
        assertEquals(1, second.length());
        assertEquals(TRAIN, second.getJSONObject(0).getString("url"));
    }

    @Test
    public void readsAnArticleWithCleanParagraphsAndCachesIt() throws Exception {
        JSONObject a = call("article", BEES, "1").getJSONObject("value");
        assertEquals("Bees Come Back to the City", a.getString("title"));
        assertEquals("2026-11-30", a.getString("date"));
        assertEquals("https://news.example/audio/101.mp3", a.getString("audio"));
        JSONArray paras = a.getJSONArray("paras");
        assertEquals(2, paras.length());
        assertEquals("Bees are <b>back</b> in the city.", paras.getString(0));
        assertFalse(paras.getString(1).contains("script"));

        // Reading the article cached it as 101.json; after its title is rewritten, a second call
        // returns "cached", so that read came from the file and not from the site.
        File cache = new File(ArticleStore.offlineDir(host.activity), "101.json");
        Files.writeString(cache.toPath(), new JSONObject(Files.readString(cache.toPath())).put("title", "cached").toString());
        assertEquals("cached", call("article", BEES, "2").getJSONObject("value").getString("title"));
    }

    @Test
    public void downloadsTheAudioWithWholePercentProgress() throws Exception {
        assertTrue(call("download", TRAIN, "1").getBoolean("value"));
        List<Integer> progress = new ArrayList<>();
        // Each onDl script ends in ", N)"; the regex keeps N, so progress holds the percentages in
        // the order they were sent, and the check below that they strictly rise means none was
        // sent twice.
        for (String s : PageScripts.scripts) if (s.startsWith("window.onDl")) progress.add(Integer.valueOf(s.replaceAll(".*, (\\d+)\\)$", "$1")));
        assertEquals(100, (int) progress.get(progress.size() - 1));
        for (int i = 1; i < progress.size(); i++) assertTrue(progress.get(i) > progress.get(i - 1));
        File audio = ArticleStore.audioFile(host.activity, TRAIN);
        assertEquals(45792, audio.length());
        // No 102.part file may be left beside the finished 45792-byte audio file.
        assertFalse(new File(audio.getParentFile(), "102.part").exists());
    }

    @Test
    public void listsAndDeletesOfflineArticles() throws Exception {
        host.call("download", TRAIN, "1");
        host.call("download", BEES, "2");
        // An mp3 with no article saved beside it must not be listed, so the list still has two
        // entries.
        new File(ArticleStore.offlineDir(host.activity), "999.mp3").createNewFile();
        JSONArray list = new JSONArray(host.app.offlineList());
        assertEquals(2, list.length());
        JSONObject train = list.getJSONObject(0).getString("id").equals("102") ? list.getJSONObject(0) : list.getJSONObject(1);
        assertEquals(TRAIN, train.getString("url"));
        assertEquals(45792, train.getLong("size"));
        // Deleting the same article twice must not throw, and it leaves the bees article in the
        // list.
        host.app.deleteOffline(TRAIN);
        host.app.deleteOffline(TRAIN);
        list = new JSONArray(host.app.offlineList());
        assertEquals(1, list.length());
        assertEquals("101", list.getJSONObject(0).getString("id"));
    }

    @Test
    public void listsOfflineArticlesNewestFirst() throws Exception {
        host.call("download", TRAIN, "1");
        host.call("download", BEES, "2");
        // The modification times of the audio files decide the order, larger first, so making the
        // bees file newer moves id 101 to the front.
        ArticleStore.audioFile(host.activity, TRAIN).setLastModified(2000000000000L);
        ArticleStore.audioFile(host.activity, BEES).setLastModified(1000000000000L);
        assertEquals("102", new JSONArray(host.app.offlineList()).getJSONObject(0).getString("id"));
        ArticleStore.audioFile(host.activity, BEES).setLastModified(2100000000000L);
        assertEquals("101", new JSONArray(host.app.offlineList()).getJSONObject(0).getString("id"));
    }

    @Test
    public void reportsEachArticlesLength() throws Exception {
        host.call("lengths", "[\"" + BEES + "\",\"" + TRAIN + "\"]");
        // The page gets each URL JSON-escaped, with each slash as \/, and a length of 5; the two
        // answers come from workers in no fixed order, so the test waits until both have run.
        String bees = "onLen(\"https:\\/\\/news.example\\/a\\/science\\/101.html\", 5)";
        String train = "onLen(\"https:\\/\\/news.example\\/a\\/travel\\/102.html\", 5)";
        host.waitFor(() -> host.ran(bees) && host.ran(train));
        assertTrue(host.ran(bees) && host.ran(train));
    }

    @Test
    public void drawsTheLoudnessEnvelope() throws Exception {
        JSONArray levels = call("envelope", BEES, "https://news.example/audio/101.mp3", "1").getJSONArray("value");
        assertTrue(levels.length() >= 50 && levels.length() <= 60);
        double max = 0;
        for (int i = 0; i < levels.length(); i++) max = Math.max(max, levels.getDouble(i));
        assertTrue(max > 0.05 && max <= 1);
    }

    @Test
    public void fetchesATextAndFallsBackToItsCachedCopy() throws Exception {
        assertTrue(call("fetch", BEES, "1").getString("value").contains("<h1>Bees Come Back"));
        String missing = "https://news.example/gone.html";
        assertEquals("HTTP 404", call("fetch", missing, "2").getString("error"));
        // The cache copy is named by the URL's String.hashCode plus .json; once it exists, the
        // fetch that gave HTTP 404 answers with that copy instead.
        File cache = new File(new File(host.activity.getFilesDir(), "cache"), missing.hashCode() + ".json");
        Files.writeString(cache.toPath(), "kept");
        assertEquals("kept", call("fetch", missing, "3").getString("value"));
    }

    @Test
    public void translatesText() throws Exception {
        assertEquals("蜜蜂 是 回來. 這 火車 開通.", call("translate", "Bees are back. The train opens.", "1").getString("value"));
    }

    @Test
    public void looksUpAWord() throws Exception {
        JSONObject entry = call("lookup", "coast", "1").getJSONObject("value");
        assertEquals("海岸", entry.getString("main"));
        assertEquals("noun", entry.getJSONArray("pos").getJSONObject(0).getString("pos"));
        assertEquals("[\"海岸\",\"沿海\"]", entry.getJSONArray("pos").getJSONObject(0).getJSONArray("terms").toString());
    }

    @Test
    public void aFailingJobReachesThePageAsAnError() throws Exception {
        assertEquals("HTTP 404", call("article", "https://news.example/a/x/404.html", "7").getString("error"));
        // The error keeps the call id, so the page can match it to its request.
        assertEquals(7, host.lastResult().getInt("id"));
    }
}
