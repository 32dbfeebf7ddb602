/*
 * Maps each JavaScript call from the page to native work. Short player, recorder and UI calls wrap
 * their arguments in a Runnable and post it to activity.handler. They return whether the post
 * succeeded, before the task has run. Network and file jobs go to MainActivity.startWorker with
 * the page's requestId and return the started Thread; lengths queues its work on
 * activity.executor. inBackground, state, deleteOffline, offlineList and version answer directly
 * on the bridge's calling thread. Posted tasks run in order on one handler and share state through
 * MainActivity fields.
 */
package app.webbridge;

import android.content.pm.PackageManager;
import android.webkit.JavascriptInterface;

import app.peldator.english.MainActivity;

import core.ModifiedTimeComparator;
import core.Mp3Filter;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

import playback.ListTask;

import files.FileUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import runtime.Checks;

import tasks.EnvelopeTask;

/**
 * The WebView's JavaScript-to-native bridge. Player, recorder and UI calls are
 * posted to the main thread; longer jobs run on worker threads.
 */
public final class WebAppBridge {
    public final MainActivity activity;

    public WebAppBridge(MainActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public final Thread article(String url, int requestId) {
        Checks.checkNotNull(url, "url");
        // ContentTask serves article, download, fetch, translate and lookup, told apart only by
        // modes 0 to 4.
        return MainActivity.startWorker(activity, requestId, new ContentTask(activity, url, 0));
    }

    @JavascriptInterface
    public final Thread checkUpdate(int requestId) {
        // UpdateChecker mode 1 only checks; doUpdate uses mode 2.
        return MainActivity.startWorker(activity, requestId, new UpdateChecker(activity, 1));
    }

    @JavascriptInterface
    public final void deleteOffline(String url) {
        Checks.checkNotNull(url, "url");
        Checks.checkNotNull(activity, "ctx");
        // Only the audio file is deleted, and its boolean result is ignored, so a missing file
        // causes no error.
        ArticleStore.audioFile(activity, url).delete();
    }

    @JavascriptInterface
    public final Thread doUpdate(int requestId) {
        return MainActivity.startWorker(activity, requestId, new UpdateChecker(activity, 2));
    }

    @JavascriptInterface
    public final Thread download(String url, int requestId) {
        Checks.checkNotNull(url, "url");
        return MainActivity.startWorker(activity, requestId, new ContentTask(activity, url, 1));
    }

    @JavascriptInterface
    public final Thread envelope(String url, String audio, int requestId) {
        Checks.checkNotNull(url, "url");
        Checks.checkNotNull(audio, "audio");
        return MainActivity.startWorker(activity, requestId, new EnvelopeTask(activity, url, audio, 6));
    }

    @JavascriptInterface
    public final Thread fetch(String url, int requestId) {
        Checks.checkNotNull(url, "url");
        return MainActivity.startWorker(activity, requestId, new ContentTask(activity, url, 2));
    }

    @JavascriptInterface
    public final boolean inBackground() {
        // The stopped flag is read directly, without posting to the main thread.
        return activity.stopped;
    }

    @JavascriptInterface
    public final boolean keepScreenOn(boolean on) {
        // The two-argument FlagTask constructor selects mode 1, the keep-screen-on case.
        return activity.handler.post(new FlagTask(on, activity));
    }

    @JavascriptInterface
    public final void lengths(String urlsJson) throws JSONException {
        Checks.checkNotNull(urlsJson, "urls");
        // Malformed JSON throws JSONException back to the page before any task is queued. For
        // example, ["a","b"] queues two length lookups, each of which may later call onLen.
        JSONArray urls = new JSONArray(urlsJson);
        int i = 0;
        int length = urls.length();
        while (i < length) {
            // A non-string entry throws partway through, leaving tasks for earlier entries queued.
            String url = urls.getString(i);
            activity.executor.execute(new ScriptOrLengthTask(activity, url, 1));
            i++;
        }
    }

    @JavascriptInterface
    public final Thread list(int offset, int limit, int requestId) {
        // ListTask gets only the paging values and mode 3, no activity.
        ListTask task = new ListTask(offset, limit, 3);
        return MainActivity.startWorker(activity, requestId, task);
    }

    @JavascriptInterface
    public final Thread lookup(String word, int requestId) {
        Checks.checkNotNull(word, "word");
        return MainActivity.startWorker(activity, requestId, new ContentTask(activity, word, 4));
    }

    @JavascriptInterface
    public final String offlineList() throws IOException, IllegalAccessException, InvocationTargetException, JSONException {
        Checks.checkNotNull(activity, "ctx");
        JSONArray out = new JSONArray();
        // listFiles returns null when the directory can't be listed, and the result is then "[]".
        File[] audios = ArticleStore.offlineDir(activity).listFiles(new Mp3Filter());
        if (audios != null) {
            ModifiedTimeComparator comparator = new ModifiedTimeComparator();
            if (audios.length != 0) {
                // The sort works on this copy of the array.
                audios = Arrays.copyOf(audios, audios.length);
                Checks.checkNotNullExpressionValue(audios, "copyOf(...)");
                if (audios.length > 1) {
                    // Entries come out in ModifiedTimeComparator order.
                    Arrays.sort(audios, comparator);
                }
            }
            Iterable<File> audioList = Arrays.asList(audios);
            Checks.checkNotNullExpressionValue(audioList, "asList(...)");
            for (File audio : audioList) {
                // Each audio file's metadata is a .json file beside it with the same base name.
                // Audio without one is left out of the result.
                File meta = new File(audio.getParentFile(), FileUtils.baseName(audio).concat(".json"));
                if (meta.exists()) {
                    JSONObject m = new JSONObject(FileUtils.readText(meta));
                    // optString gives "" for missing url, title, date or img keys. The id is the
                    // audio's base name and size is its length in bytes.
                    out.put(new JSONObject().put("url", m.optString("url")).put("id", FileUtils.baseName(audio)).put("title", m.optString("title")).put("date", m.optString("date")).put("img", m.optString("img")).put("size", audio.length()));
                }
            }
        }
        String s = out.toString();
        Checks.checkNotNullExpressionValue(s, "toString(...)");
        return s;
    }

    @JavascriptInterface
    public final boolean pause() {
        // Mode 6 has no case of its own in MediaActionTask and falls to the default pause.
        return activity.handler.post(new MediaActionTask(activity, 6));
    }

    @JavascriptInterface
    public final boolean play(String url, String audio, String title, String img, long position) {
        Checks.checkNotNull(url, "url");
        Checks.checkNotNull(audio, "audio");
        Checks.checkNotNull(title, "title");
        Checks.checkNotNull(img, "img");
        // All four strings must be non-null, and an empty img means no artwork.
        return activity.handler.post(new PlayTask(activity, url, audio, title, img, position));
    }

    @JavascriptInterface
    public final boolean playSegment(long start, long end) {
        // Mode 0 plays from start with the A-B loop off; setAB uses mode 1.
        return activity.handler.post(new SegmentTask(activity, start, end, 0));
    }

    @JavascriptInterface
    public final boolean playState(boolean playing, String title) {
        Checks.checkNotNull(title, "title");
        return activity.handler.post(new PlayStateTask(playing, activity, title));
    }

    @JavascriptInterface
    public final boolean recPlay() {
        // Mode 2 plays back the last recording.
        return activity.handler.post(new MediaActionTask(activity, 2));
    }

    @JavascriptInterface
    public final boolean recStart() {
        // Mode 5 checks the microphone permission before recording.
        return activity.handler.post(new MediaActionTask(activity, 5));
    }

    @JavascriptInterface
    public final boolean recStop() {
        // Mode 3 stops recording and reports 'done' or 'idle'.
        return activity.handler.post(new MediaActionTask(activity, 3));
    }

    @JavascriptInterface
    public final boolean seekBy(long deltaMs) {
        // Mode 0 treats the value as relative; seekTo uses mode 1 for an absolute position.
        return activity.handler.post(new SeekByTask(activity, deltaMs, 0));
    }

    @JavascriptInterface
    public final boolean seekTo(long positionMs) {
        return activity.handler.post(new SeekByTask(activity, positionMs, 1));
    }

    @JavascriptInterface
    public final boolean setAB(long start, long end) {
        return activity.handler.post(new SegmentTask(activity, start, end, 1));
    }

    @JavascriptInterface
    public final boolean setLoop(boolean enabled) {
        // Mode 0 sets both the activity's loop flag and the session's repeat mode.
        return activity.handler.post(new FlagTask(activity, enabled, 0));
    }

    @JavascriptInterface
    public final boolean setSpeed(float rate) {
        return activity.handler.post(new SetSpeedTask(activity, rate));
    }

    @JavascriptInterface
    public final boolean speak(String text, float rate) {
        Checks.checkNotNull(text, "text");
        return activity.handler.post(new SpeakTask(activity, rate, text));
    }

    @JavascriptInterface
    public final String state() {
        // The stored JSON is returned as is, without posting, so it reflects whatever was last
        // written.
        return activity.stateJson;
    }

    @JavascriptInterface
    public final boolean stopPlayback() {
        // Mode 4 stops only PlayService; it does not pause the session.
        return activity.handler.post(new MediaActionTask(activity, 4));
    }

    @JavascriptInterface
    public final boolean toggle() {
        // Mode 1 switches between play and pause, restarting from 0 in playback state 4.
        return activity.handler.post(new MediaActionTask(activity, 1));
    }

    @JavascriptInterface
    public final Thread translate(String text, int requestId) {
        Checks.checkNotNull(text, "text");
        return MainActivity.startWorker(activity, requestId, new ContentTask(activity, text, 3));
    }

    @JavascriptInterface
    public final String version() throws PackageManager.NameNotFoundException {
        // A null versionName is returned as "".
        String s = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        if (s == null) {
            s = "";
        }
        return s;
    }
}
