/*
 * Hosts a bundled single-page web app in a WebView and links it to native text-to-speech,
 * microphone recording and a media session controller. The page calls native code through the
 * JavaScript interface registered as "App", and native code answers by posting scripts back with
 * runScript. While session is non-null, publishPlaybackState polls the controller every 100 ms on
 * the main handler, enforces an A-B loop and caches a JSON snapshot in stateJson. Pausing stops
 * any recording and tells the page, and onDestroy clears the handler before releasing the
 * recorder, player, session, speech engine and WebView.
 */
package app.peldator.english

import actions.ActivityAction
import actions.ContextAction
import playback.ErrorListener
import playback.PlayerRunnable
import tasks.Task
import p0.AppUtils
import app.webbridge.FixedVisibilityWebView
import app.webbridge.FullscreenChromeClient
import app.webbridge.NoOpLongClickListener
import app.webbridge.RetryPlaybackListener
import app.webbridge.ScriptOrLengthTask
import app.webbridge.TtsInitListener
import app.webbridge.WebAppBridge
import worker.WorkerThread
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors
import org.json.JSONObject

class MainActivity : Activity() {
    lateinit var webView: FixedVisibilityWebView
    lateinit var rootLayout: FrameLayout
    /**
     * Main-thread handler shared by the polling loop, runScript and other deferred work; onDestroy
     * drops everything still queued on it.
     */
    @JvmField val handler = Handler(Looper.getMainLooper())
    @JvmField var tts: TextToSpeech? = null
    @JvmField var speechReady = false

    var recorder: MediaRecorder? = null
    @JvmField var player: MediaPlayer? = null

    /**
     * Resolved once, on first use; on API 33 and later the file goes in the no-backup directory,
     * otherwise in filesDir, and each recording overwrites it.
     */
    val recordingFile by lazy {
        File(if (Build.VERSION.SDK_INT >= 33 && noBackupFilesDir != null) noBackupFilesDir else filesDir, "rec.m4a")
    }

    @JvmField var micPermissionPending = false

    /**
     * Set true in onStop and false in onStart; volatile so reads from other threads see the latest
     * value.
     */
    @JvmField @Volatile var stopped = false
    @JvmField var customView: View? = null
    @JvmField var notificationPermissionRequested = false

    @JvmField var session: MediaController? = null
    /**
     * Latest snapshot written by publishPlaybackState, or "{}" before the first poll; volatile so
     * another thread always reads a complete, current string.
     */
    @JvmField @Volatile var stateJson = "{}"
    /**
     * Loop points are positions in milliseconds; a loopEnd of 0 means no loop is active.
     */
    @JvmField var loopStart = 0L
    @JvmField var loopEnd = 0L
    @JvmField var abEnabled = true
    @JvmField var pendingLoop = false
    @JvmField var streamUrl = ""
    @JvmField var playingOffline = false
    @JvmField val executor = Executors.newFixedThreadPool(4)
    val retryListener = RetryPlaybackListener(this)

    /**
     * Reads the controller and returns without rescheduling when session is null, so polling only
     * runs while a controller is attached.
     */
    fun publishPlaybackState() {
        val s = session ?: return
        val pos = s.position
        // With loopStart 5000 and loopEnd 12000, a poll at 12050 seeks back to 5000; with
        // abEnabled false it pauses once and clears both points so the check cannot fire again.
        if (loopEnd > 0 && pos >= loopEnd) {
            if (abEnabled) s.seekTo(loopStart) else { s.pause(); loopStart = 0L; loopEnd = 0L }
        }
        // An unknown (negative) duration is sent as 0, states 2 and 4 are Media3's buffering and
        // ended states, and "b" is 0 whenever A-B looping is off.
        val r = JSONObject()
            .put("id", s.currentItem?.mediaId ?: "")
            .put("pos", pos)
            .put("dur", s.duration.let { if (it < 0) 0L else it })
            .put("playing", s.isPlaying)
            .put("buffering", s.playbackState == 2)
            .put("ended", s.playbackState == 4)
            .put("speed", s.playbackParameters.speed.toDouble())
            .put("a", loopStart)
            .put("b", if (abEnabled) loopEnd else 0L)
        // Stays empty when the player has no error, so the page can test the field for an empty
        // string.
        var err = ""
        s.playerError?.let { e ->
            err = "${e.errorCodeName} ${e.message ?: ""}"
        }
        stateJson = r.put("err", err).put("pwr", s.playWhenReady).put("supp", s.playbackSuppressionReason).toString()
        // Self-rescheduling keeps the 100 ms loop alive until onDestroy clears the handler.
        handler.postDelayed({ publishPlaybackState() }, 100)
    }

    // Falls back to the system back action unless the page reported that it handled it.
    private fun handleBackResult(r: String?) { if (r != "true") super.onBackPressed() }

    /**
     * A non-null customView means fullscreen, so back leaves fullscreen first and tells the page;
     * otherwise the page decides, and evaluateJavascript hands back its JSON result, which is
     * "true" for a boolean true.
     */
    override fun onBackPressed() {
        if (customView != null) { webView.webChromeClient?.onHideCustomView(); runScript("window.exitFull && exitFull()") }
        else webView.evaluateJavascript("window.goBack ? goBack() : false", ::handleBackResult)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WebView.setWebContentsDebuggingEnabled(true)
        rootLayout = FrameLayout(this)
        webView = FixedVisibilityWebView(this)
        rootLayout.addView(webView)
        setContentView(rootLayout)

        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // A font scale of 1.3 gives 130, clamped to 110; 0.8 gives 80, raised to 85.
        webView.settings.textZoom = ((resources.configuration.fontScale * 100).toInt()).coerceIn(85, 110)
        // Lets the page start audio or video without a tap.
        webView.settings.mediaPlaybackRequiresUserGesture = false

        webView.webViewClient = WebViewClient()
        webView.webChromeClient = FullscreenChromeClient(this)
        // The listener, the flag and the disabled haptics together suppress long-press selection
        // and its feedback.
        webView.setOnLongClickListener(NoOpLongClickListener())
        webView.isLongClickable = false
        webView.isHapticFeedbackEnabled = false
        // Page scripts reach WebAppBridge as window.App.
        webView.addJavascriptInterface(WebAppBridge(this), "App")

        // Makes the embedded pages always see themselves as visible so playback is not paused.
        if (WebViewFeature.isFeatureSupported("DOCUMENT_START_SCRIPT")) {
            WebViewCompat.addDocumentStartJavaScript(webView, """
            try {
              Object.defineProperty(Document.prototype, 'hidden', { get: () => false, configurable: true });
              Object.defineProperty(Document.prototype, 'visibilityState', { get: () => 'visible', configurable: true });
              Object.defineProperty(Document.prototype, 'webkitHidden', { get: () => false, configurable: true });
              Object.defineProperty(Document.prototype, 'webkitVisibilityState', { get: () => 'visible', configurable: true });
              const stop = e => e.stopImmediatePropagation();
              window.addEventListener('visibilitychange', stop, true);
              document.addEventListener('visibilitychange', stop, true);
              window.addEventListener('webkitvisibilitychange', stop, true);
              window.addEventListener('pagehide', stop, true);
              window.addEventListener('blur', stop, true);
            } catch (e) {}
        """, setOf("https://www.youtube.com", "https://www.youtube-nocookie.com"))
        }

        // Reads the whole page from assets, and the base URL gives it an https origin so relative
        // URLs and DOM storage resolve against it.
        val html = assets.open("web/index.html").bufferedReader().use { it.readText() }
        webView.loadDataWithBaseURL("https://studio.example/english/", html, "text/html", "utf-8", null)

        // Initialisation is asynchronous; TtsInitListener receives the result.
        tts = TextToSpeech(this, TtsInitListener(this))

        // Connects asynchronously to PlayerService's session; the listeners run once the future
        // completes.
        val token = SessionToken(this, ComponentName(this, PlayerService::class.java))
        val future = MediaController.Builder(this, token).buildAsync()
        future.addListener(ActivityAction(this, future, 18), ErrorListener(2, this))
    }

    /**
     * Posts instead of evaluating directly so any thread can call it, and returns false if the
     * main looper is quitting.
     */
    fun runScript(script: String): Boolean {
        return handler.post(ScriptOrLengthTask(this, script, 0))
    }

    override fun onDestroy() {
        // Cleared first so neither the polling loop nor queued scripts run against the destroyed
        // WebView or released session.
        handler.removeCallbacksAndMessages(null)
        stopRecording()
        player?.release(); player = null
        stopService(Intent(this, PlayService::class.java))
        session?.release()
        tts?.shutdown()
        webView.destroy()
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Toggle intents reaching the running activity are forwarded to the page's playback
        // toggle.
        if (intent.action == "app.peldator.english.TOGGLE") runScript("window.togglePlay && togglePlay()")
    }

    override fun onStart() { super.onStart(); stopped = false }

    override fun onPause() {
        super.onPause()
        // The page hears "idle" only when a recording was actually stopped successfully.
        if (stopRecording()) runScript("window.onRec && onRec('idle')")
    }

    override fun onStop() {
        super.onStop(); stopped = true
        // Skipped during configuration changes such as rotation, where the activity is immediately
        // recreated.
        if (AppUtils.downloadUrl != null && !isChangingConfigurations) {
            Handler(Looper.getMainLooper()).postDelayed(ContextAction(7, applicationContext), 3000)
        }
    }

    companion object {
        @JvmStatic
        fun fetchText(url: String): String {
            // Blocking network call, so it must run off the main thread; any status other than 200
            // throws, and the connection is always closed.
            val c = URL(url).openConnection() as HttpURLConnection
            c.connectTimeout = 15000; c.readTimeout = 20000
            c.setRequestProperty("User-Agent", "Mozilla/5.0 EnglishApp")
            try {
                if (c.responseCode != 200) throw RuntimeException("HTTP ${c.responseCode}")
                return c.inputStream.bufferedReader().use { it.readText() }
            } finally { c.disconnect() }
        }

        @JvmStatic
        fun startWorker(activity: MainActivity, requestId: Int, task: Task): WorkerThread {
            // The thread is started before it is returned.
            return WorkerThread(PlayerRunnable(task, activity, requestId)).apply { start() }
        }

    }

    fun startRecording() {
        // The old recorder is released first so only one instance holds the microphone.
        recorder?.release(); recorder = null
        // API 31 and later use the context-aware constructor.
        val newRecorder = if (Build.VERSION.SDK_INT >= 31) MediaRecorder(this) else MediaRecorder()
        try {
            newRecorder.apply {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                setAudioSamplingRate(44100)
                setAudioEncodingBitRate(96000)
                setOutputFile(recordingFile.absolutePath)
                prepare(); start()
            }
        } catch (e: Exception) { newRecorder.release(); throw e }
        recorder = newRecorder
        runScript("window.onRec && onRec('rec')")
    }

    fun stopRecording(): Boolean {
        val r = recorder ?: return false
        var ok = false
        // MediaRecorder.stop throws when no valid audio was captured, for example right after
        // start; ok then stays false, and release and clearing the field always happen.
        try { r.stop(); ok = true } catch (_: Exception) {
        } finally { r.release(); recorder = null }
        return ok
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // The pending flag ensures only a request this activity started triggers recording; an
        // empty grantResults, as when the request is cancelled, counts as denied.
        if (requestCode == 1 && micPermissionPending) {
            micPermissionPending = false
            if (grantResults.getOrNull(0) == PackageManager.PERMISSION_GRANTED) {
                try { startRecording() } catch (_: Exception) { runScript("window.onRec && onRec('err')") }
            } else runScript("window.onRec && onRec('denied')")
        }
    }
}
