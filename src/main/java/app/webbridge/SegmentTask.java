/*
 * Stores the page's start and end as MainActivity's loop bounds. Mode 0, used by playSegment,
 * turns abEnabled off, seeks to the start clamped at 0 and plays. Other modes, used by setAB, turn
 * abEnabled on and seek to A only when the current position lies outside [A, B). Holding playback
 * inside the bounds afterwards is left to code that reads these fields.
 */
package app.webbridge;

import app.peldator.english.MainActivity;

import playback.PlayerController;

public final class SegmentTask implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final long start;
    public final long end;

    public SegmentTask(MainActivity activity, long start, long end, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.start = start;
        this.end = end;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                // play the segment from its start, with the A-B loop switched off
                PlayerController controller = activity.session;
                if (controller == null) return;
                long target = start;
                activity.loopStart = target;
                activity.loopEnd = end;
                activity.abEnabled = false;
                // A negative start is stored as given but seeks to 0.
                controller.seekTo(target < 0L ? 0L : target);
                controller.play();
                return;
            }
            default: {
                // A-B loop: jump to A when the position lies outside [A, B)
                long a = start;
                activity.loopStart = a;
                long b = end;
                activity.loopEnd = b;
                activity.abEnabled = true;
                // An end of 0 or less only stores the bounds. For example, A=2000 and B=0 causes
                // no seek.
                if (b > 0L) {
                    PlayerController controller = activity.session;
                    if (controller != null) {
                        long now = controller.getPosition();
                        // With A=2000 and B=8000, a position of 9000 or 1000 seeks to 2000, while
                        // 5000 stays. A position of exactly 8000 also seeks back, since B is
                        // excluded.
                        if (a > now || now >= b) controller.seekTo(a);
                    }
                }
                return;
            }
        }
    }
}
