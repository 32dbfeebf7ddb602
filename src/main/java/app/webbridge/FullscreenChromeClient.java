package app.webbridge;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import app.peldator.english.MainActivity;

import runtime.Checks;

/**
 * Shows the WebView's fullscreen view in rootLayout in place of the WebView, and restores the
 * WebView when it is hidden.
 */
public final class FullscreenChromeClient extends WebChromeClient {
    public final MainActivity activity;

    public FullscreenChromeClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onHideCustomView() {
        View customView = activity.customView;
        // A hide without a prior show skips the removal and only restores the WebView.
        if (customView != null) {
            ViewGroup viewGroup = activity.rootLayout;
            if (viewGroup == null) {
                Checks.throwUninitialized("root");
                throw null;
            }
            viewGroup.removeView(customView);
        }
        activity.customView = null;
        View web = activity.webView;
        if (web == null) {
            Checks.throwUninitialized("web");
            throw null;
        }
        // 0 is View.VISIBLE.
        web.setVisibility(0);
    }

    @Override
    public final void onShowCustomView(View view, WebChromeClient.CustomViewCallback customViewCallback) {
        Checks.checkNotNull(view, "view");
        Checks.checkNotNull(customViewCallback, "callback");
        activity.customView = view;
        ViewGroup viewGroup = activity.rootLayout;
        if (viewGroup == null) {
            Checks.throwUninitialized("root");
            throw null;
        }
        // -1 is MATCH_PARENT in both directions, so the custom view covers the whole root.
        viewGroup.addView(view, new FrameLayout.LayoutParams(-1, -1));
        View web = activity.webView;
        if (web == null) {
            Checks.throwUninitialized("web");
            throw null;
        }
        // 8 is View.GONE, so the WebView takes no space while the custom view fills the root.
        web.setVisibility(8);
    }
}
