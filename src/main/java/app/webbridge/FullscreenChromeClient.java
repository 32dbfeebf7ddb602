/*
 * Swaps the page's WebView for a full-screen custom view and back. onShowCustomView stores the
 * view in activity.customView, adds it to the root layout and hides the WebView. onHideCustomView
 * reads that field, removes the view and shows the WebView again.
 */
package app.webbridge;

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
        // With no custom view shown, nothing is removed, but the WebView is still made visible.
        View customView = activity.customView;
        if (customView != null) {
            ViewGroup viewGroup = activity.rootLayout;
            if (viewGroup == null) {
                Checks.throwUninitialized("root");
                throw null;
            }
            viewGroup.removeView(customView);
        }
        // The field is cleared even when it was already null, so a repeated hide call is harmless.
        activity.customView = null;
        View web = activity.webView;
        if (web == null) {
            Checks.throwUninitialized("web");
            throw null;
        }
        web.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onShowCustomView(View view, WebChromeClient.CustomViewCallback customViewCallback) {
        Checks.checkNotNull(view, "view");
        Checks.checkNotNull(customViewCallback, "callback");
        // The view is stored first, so a later hide can remove it.
        activity.customView = view;
        ViewGroup viewGroup = activity.rootLayout;
        if (viewGroup == null) {
            Checks.throwUninitialized("root");
            throw null;
        }
        // MATCH_PARENT in both directions makes the custom view cover the whole root layout.
        viewGroup.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        View web = activity.webView;
        if (web == null) {
            Checks.throwUninitialized("web");
            throw null;
        }
        // The WebView takes no space while the custom view fills the root.
        web.setVisibility(View.GONE);
    }
}
