/*
 * Applies one boolean on the main thread to a target chosen by mode. Mode 0 sets the activity's
 * loop flag and the session's repeat mode. Mode 1 adds or clears the keep-screen-on window flag.
 * Any other mode sets the engine's looping flag and notifies its listeners.
 */
package app.webbridge;

import holder.PlayerHolder;

import android.app.Activity;
import android.view.WindowManager;

import app.peldator.english.MainActivity;

import engine.PlayerImpl;

import playback.ListenerEvent;
import playback.PlayerController;

public final class FlagTask implements Runnable {
    public final int mode;
    public final Object target;
    public final boolean value;

    public FlagTask(Object target, boolean value, int mode) {
        this.mode = mode;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        // The flag becomes 1 or 0 so it can serve as the repeat-mode int and be compared with the
        // engine's looping flag.
        int value = this.value ? 1 : 0;
        switch (mode) {
            case 0: {
                MainActivity activity = (MainActivity) target;
                // pendingLoop is stored even without a session, so the choice is kept when the
                // controller is still null.
                activity.pendingLoop = value != 0;
                PlayerController controller = activity.session;
                if (controller != null) controller.setRepeatMode(value);
                return;
            }
            case 1: {
                Activity activity = (MainActivity) target;
                if (value != 0) activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                else activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                return;
            }
            default: {
                PlayerHolder holder = (PlayerHolder) target;
                PlayerImpl impl = holder.player.impl;
                // An event goes out only when looping actually changes, so setting the same value
                // twice sends one event.
                if ((impl.looping ? 1 : 0) != value) {
                    impl.looping = value != 0;
                    ListenerEvent event = new ListenerEvent(4, value != 0);
                    impl.listeners.sendEvent(23, event);
                }
                return;
            }
        }
    }

    /**
     * This constructor always uses mode 1, the keep-screen-on case.
     */
    public FlagTask(boolean value, MainActivity target) {
        this.mode = 1;
        this.value = value;
        this.target = target;
    }
}
