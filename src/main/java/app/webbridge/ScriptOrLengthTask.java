/*
 * Does one of two jobs picked by mode. Mode 0 evaluates the url field as JavaScript in the
 * activity's WebView. Any other mode looks up that URL's audio length through ArticleStore and
 * reports it as window.onLen(url, length). WebAppBridge.lengths queues one mode-1 task per URL on
 * the activity's executor.
 */
package app.webbridge;

import android.webkit.WebView;

import app.peldator.english.MainActivity;

import org.json.JSONObject;

import runtime.Checks;

public final class ScriptOrLengthTask implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final String url;

    public ScriptOrLengthTask(MainActivity activity, String url, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                WebView web = activity.webView;
                if (web == null) {
                    Checks.throwUninitialized("web");
                    throw null;
                }
                // A null callback means the script's return value is discarded.
                web.evaluateJavascript(url, null);
                return;
            }
            default: {
                // -1 marks the length as unknown until audioDuration succeeds.
                int lengthMs = -1;
                try {
                    // any failure leaves the length at -1 and nothing is reported
                    Checks.validate(url);
                    lengthMs = ArticleStore.audioDuration(activity, url);
                } catch (Exception ignored) {
                }
                // Negative lengths and failures are both left unreported, so the page hears only
                // about lengths of 0 or more.
                if (lengthMs >= 0) {
                    // JSONObject.quote turns the URL into a quoted, escaped JavaScript string, so
                    // a URL with a double quote still yields valid script.
                    String script = "window.onLen && onLen(" + JSONObject.quote(url) + ", " + lengthMs + ")";
                    activity.runScript(script);
                }
                return;
            }
        }
    }
}
