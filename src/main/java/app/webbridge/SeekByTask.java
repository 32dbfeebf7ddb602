/*
 * Seeks the session's player on the main thread. Mode 0 moves offsetMs from the current position,
 * as seekBy uses it. Other modes treat offsetMs as an absolute position, as seekTo uses it. Both
 * clamp negative targets to 0 and do nothing without a session.
 */
package app.webbridge;

import app.peldator.english.MainActivity;

import playback.PlayerController;

public final class SeekByTask implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final long offsetMs;

    public SeekByTask(MainActivity activity, long offsetMs, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.offsetMs = offsetMs;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                PlayerController controller = activity.session;
                if (controller == null) return;
                // For example, a position of 3000 with an offset of -5000 gives -2000, which is
                // clamped to a seek to 0.
                long target = controller.getPosition() + offsetMs;
                controller.seekTo(target < 0L ? 0L : target);
                return;
            }
            default: {
                PlayerController controller = activity.session;
                if (controller == null) return;
                long target = offsetMs;
                controller.seekTo(target < 0L ? 0L : target);
                return;
            }
        }
    }
}
