// Stand-in for androidx.webkit's WebViewCompat: callers check WebViewFeature first, which offers nothing here.
package androidx.webkit;

import android.webkit.WebView;

import java.util.Set;

public final class WebViewCompat {
    public static void addDocumentStartJavaScript(WebView webView, String script, Set<String> allowedOriginRules) {
        throw new UnsupportedOperationException("DOCUMENT_START_SCRIPT");
    }
}
