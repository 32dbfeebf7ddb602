// Stand-in for androidx.webkit's WebViewFeature: this host's WebView offers none of the optional features.
package androidx.webkit;

public final class WebViewFeature {
    public static boolean isFeatureSupported(String feature) {
        return false;
    }
}
