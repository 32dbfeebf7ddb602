/*
 * Exposes the activity to the WebView's JavaScript. Methods taking cb pass it and a task to
 * MainActivity.runAsync and return that Thread. Playback, speech, recording and window methods
 * post a Runnable to activity.handler and return whether the post was queued, not whether the
 * action worked. lengths, offlineList, deleteOffline, inBackground, state and version act or
 * answer directly on the calling bridge thread.
 */
package core;

import android.content.pm.PackageManager;
import android.webkit.JavascriptInterface;

import app.peldator.english.MainActivity;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Iterator;

import media.ListTask;
import media.UpdateCheckTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sound.EnvelopeTask;

public final class JsBridge {
    public final MainActivity activity;

    public JsBridge(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * TextTask's last argument selects the request used by these methods: 0 article, 1 fetch, 2
     * download, 3 translate, 4 lookup.
     */
    @JavascriptInterface public final Thread article(String url, int cb) { MainActivity a = this.activity; return MainActivity.runAsync(a, cb, new TextTask(a, url, 0)); }
    @JavascriptInterface public final Thread checkUpdate(boolean manual, int cb) { MainActivity activity = this.activity; return MainActivity.runAsync(activity, cb, new UpdateCheckTask(activity, manual, 3)); }
    /**
     * Only the file from OfflineStore.audioFile is deleted, and a missing file is ignored.
     * offlineList iterates .mp3 files, so the entry disappears even if its .json remains.
     */
    @JavascriptInterface public final void deleteOffline(String url) { J0.c_2 shared = OfflineStore.shared; MainActivity activity = this.activity; OfflineStore.audioFile(activity, url).delete(); }
    @JavascriptInterface public final Thread doUpdate(int cb) { MainActivity activity = this.activity; return MainActivity.runAsync(activity, cb, new BackgroundTask(activity, 1)); }
    @JavascriptInterface public final Thread download(String url, int cb) { MainActivity a = this.activity; return MainActivity.runAsync(a, cb, new TextTask(a, url, 2)); }
    @JavascriptInterface public final Thread envelope(String url, String audio, int cb) { MainActivity activity = this.activity; return MainActivity.runAsync(activity, cb, new EnvelopeTask(activity, url, audio, 6)); }
    @JavascriptInterface public final Thread fetch(String url, int cb) { MainActivity a = this.activity; return MainActivity.runAsync(a, cb, new TextTask(a, url, 1)); }
    /**
     * Both this and state read activity fields straight from the bridge thread, without going
     * through the handler.
     */
    @JavascriptInterface public final boolean inBackground() { return this.activity.inBackground; }
    @JavascriptInterface public final boolean keepScreenOn(boolean on) { MainActivity activity = this.activity; return activity.handler.post(new FlagAction(on, activity)); }

    @JavascriptInterface
    public final void lengths(String urls) throws JSONException {
        JSONArray arr = new JSONArray(urls);
        int len = arr.length();
        for (int i = 0; i < len; i++) {
            String url = arr.getString(i);
            MainActivity activity = this.activity;
            activity.executor.execute(new UrlTask(activity, url, 2));
        }
    }

    @JavascriptInterface public final Thread list(int page, int count, int cb) { return MainActivity.runAsync(this.activity, cb, new ListTask(page, count, 3)); }
    @JavascriptInterface public final Thread lookup(String word, int cb) { MainActivity a = this.activity; return MainActivity.runAsync(a, cb, new TextTask(a, word, 4)); }

    @JavascriptInterface
    public final String offlineList() throws IOException, IllegalAccessException, InvocationTargetException, JSONException {
        J0.c_2 shared = OfflineStore.shared;
        MainActivity activity = this.activity;
        JSONArray arr = new JSONArray();
        Object[] mp3s = OfflineStore.directory(activity).listFiles(new Mp3Filter());
        if (mp3s != null) {
            ModifiedTimeComparator b = new ModifiedTimeComparator();
            // The listFiles result is copied and sorted with ModifiedTimeComparator; zero or one
            // file skips the sort.
            if (mp3s.length != 0) {
                mp3s = Arrays.copyOf(mp3s, mp3s.length);
                H0.a_2.d(mp3s, "copyOf(...)");
                if (mp3s.length > 1) {
                    Arrays.sort(mp3s, b);
                }
            }
            Iterable files = Arrays.asList(mp3s);
            H0.a_2.d(files, "asList(...)");
            Iterator it = files.iterator();
            while (true) {
                if (it.hasNext()) {
                    Object element = it.next();
                    File mp3 = (File) element;
                    File f = new File(mp3.getParentFile(), F0.a_2.v(mp3).concat(".json"));
                    // An mp3 without its sidecar is skipped rather than listed with empty fields.
                    if (!f.exists()) continue;
                    // Missing keys become empty strings through optString, but a sidecar that is
                    // not valid JSON throws and aborts the whole list.
                    JSONObject info = new JSONObject(F0.a_2.w(f));
                    arr.put(new JSONObject()
                            .put("url", info.optString("url")).put("id", F0.a_2.v(mp3)).put("title", info.optString("title"))
                            .put("date", info.optString("date")).put("img", info.optString("img")).put("size", mp3.length()));
                } else {
                    break;
                }
            }
        }
        String json = arr.toString();
        H0.a_2.d(json, "toString(...)");
        return json;
    }

    @JavascriptInterface public final boolean openUrl(String url) { MainActivity activity = this.activity; return activity.handler.post(new UrlTask(url, this, activity)); }
    /**
     * UiAction's second argument picks the action: 1 toggle, 2 recPlay, 3 recStop, 4 the speakZh
     * fallback, 5 stopPlayback, 6 recStart, 7 pause.
     */
    @JavascriptInterface public final boolean pause() { MainActivity activity = this.activity; return activity.handler.post(new UiAction(activity, 7)); }

    @JavascriptInterface
    public final boolean play(String url, String audio, String title, String img, long pos) {
        MainActivity a = this.activity;
        return a.handler.post(new PlayTask(a, url, audio, title, img, pos));
    }

    /**
     * RangeAction mode 0 serves playSegment and mode 1 serves setAB; both pass their two bounds
     * unchanged.
     */
    @JavascriptInterface public final boolean playSegment(long startMs, long endMs) { MainActivity activity = this.activity; return activity.handler.post(new RangeAction(activity, startMs, endMs, 0)); }

    @JavascriptInterface public final boolean playState(boolean playing, String title) { MainActivity a = this.activity; return a.handler.post(new PlayStateTask(playing, a, title)); }

    @JavascriptInterface public final boolean recPlay() { MainActivity activity = this.activity; return activity.handler.post(new UiAction(activity, 2)); }
    @JavascriptInterface public final boolean recStart() { MainActivity activity = this.activity; return activity.handler.post(new UiAction(activity, 6)); }
    @JavascriptInterface public final boolean recStop() { MainActivity activity = this.activity; return activity.handler.post(new UiAction(activity, 3)); }
    /**
     * SeekAction mode 0 is used for the relative seekBy and mode 1 for the absolute seekTo.
     */
    @JavascriptInterface public final boolean seekBy(long delta) { MainActivity activity = this.activity; return activity.handler.post(new SeekAction(activity, delta, 0)); }
    @JavascriptInterface public final boolean seekTo(long ms) { MainActivity activity = this.activity; return activity.handler.post(new SeekAction(activity, ms, 1)); }
    @JavascriptInterface public final boolean setAB(long a, long b) { MainActivity activity = this.activity; return activity.handler.post(new RangeAction(activity, a, b, 1)); }
    @JavascriptInterface public final boolean setLoop(boolean on) { MainActivity activity = this.activity; return activity.handler.post(new FlagAction(activity, on, 1)); }
    @JavascriptInterface public final boolean setSpeed(float rate) { MainActivity activity = this.activity; return activity.handler.post(new SpeedAction(activity, rate)); }
    @JavascriptInterface public final boolean speak(String text, float rate) { MainActivity a = this.activity; return a.handler.post(new SpeakAction(a, rate, text, 0)); }

    @JavascriptInterface
    public final boolean speakZh(String text, float rate) {
        MainActivity a = this.activity;
        if (a.ttsReady && a.zhAvailable) {
            a.handler.post(new SpeakAction(a, rate, text, 1));
            return true;
        }
        a.handler.post(new UiAction(a, 4));
        return false;
    }

    @JavascriptInterface public final String state() { return this.activity.state; }
    @JavascriptInterface public final boolean stopPlayback() { MainActivity activity = this.activity; return activity.handler.post(new UiAction(activity, 5)); }
    @JavascriptInterface public final boolean toggle() { MainActivity activity = this.activity; return activity.handler.post(new UiAction(activity, 1)); }
    @JavascriptInterface public final Thread translate(String text, int cb) { MainActivity a = this.activity; return MainActivity.runAsync(a, cb, new TextTask(a, text, 3)); }

    @JavascriptInterface
    public final String version() throws PackageManager.NameNotFoundException {
        MainActivity a = this.activity;
        // versionName can be null, and the page then gets an empty string.
        String v = a.getPackageManager().getPackageInfo(a.getPackageName(), 0).versionName;
        return v == null ? "" : v;
    }
}
