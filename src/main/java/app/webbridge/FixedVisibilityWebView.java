package app.webbridge;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import runtime.Checks;

/**
 * {@link WebView} that always reports itself as visible to the engine, whatever
 * the real visibility of the view or its window is.
 */
public final class FixedVisibilityWebView extends WebView {
    public FixedVisibilityWebView(Context context) { super(context); }

    /**
     * Forwarding VISIBLE instead of the real value means the engine never sees this view as hidden
     * or gone, whatever its actual state.
     */
    @Override
    public final void onVisibilityChanged(View changedView, int visibility) {
        Checks.checkNotNull(changedView, "changedView");
        super.onVisibilityChanged(changedView, VISIBLE);
    }

    /**
     * The same applies to window visibility, so a hidden window never reaches the engine either.
     */
    @Override
    public final void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(WebView.VISIBLE);
    }
}
