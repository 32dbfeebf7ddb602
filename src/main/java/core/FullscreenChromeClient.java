/*
 * Lets WebView content take over the screen. onShowCustomView lays the supplied view over the
 * whole root and hides the WebView; onHideCustomView removes it and shows the WebView again.
 * activity.customView holds the view between the two calls. root and web must already be set, or
 * either call throws.
 */
package core;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import app.peldator.english.MainActivity;

import runtime.Checks;

public final class FullscreenChromeClient extends WebChromeClient {
    public final MainActivity activity;

    public FullscreenChromeClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onHideCustomView() {
        View v = activity.customView;
        // A hide without a prior show just clears the field and shows web again.
        if (v != null) {
            ViewGroup root = activity.rootLayout;
            if (root == null) { Checks.throwUninitialized("root"); throw null; }
            root.removeView(v);
        }
        activity.customView = null;
        View web = activity.webView;
        if (web == null) { Checks.throwUninitialized("web"); throw null; }
        web.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        Checks.checkNotNull(view, "view");
        Checks.checkNotNull(callback, "callback");
        activity.customView = view;
        ViewGroup root = activity.rootLayout;
        if (root == null) { Checks.throwUninitialized("root"); throw null; }
        root.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        View web = activity.webView;
        if (web == null) { Checks.throwUninitialized("web"); throw null; }
        // onHideCustomView makes it visible again.
        web.setVisibility(View.GONE);
    }
}
