package app.webbridge;

import android.view.View;

/**
 * Consumes long presses so that nothing else handles them.
 */
public final class NoOpLongClickListener implements View.OnLongClickListener {
    /**
     * Returning true marks the press as consumed, so the view's default long-press handling never
     * runs.
     */
    @Override
    public final boolean onLongClick(View view) {
        return true;
    }
}
