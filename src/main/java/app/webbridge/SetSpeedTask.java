/*
 * Applies the page's playback speed on the main thread by wrapping it in SpeedParameters for the
 * session's controller. ensureConnected runs first. If the controller is still not connected, a
 * warning is logged and the speed is dropped, not retried.
 */
package app.webbridge;

import app.peldator.english.MainActivity;

import media.SpeedParameters;

import playback.PlayerController;
import playback.PlayerState;

import android.util.Log;

public final class SetSpeedTask implements Runnable {
    public final MainActivity activity;
    public final float speed;

    public SetSpeedTask(MainActivity activity, float speed) {
        this.activity = activity;
        this.speed = speed;
    }

    @Override
    public final void run() {
        PlayerController controller = activity.session;
        if (controller != null) {
            SpeedParameters params = new SpeedParameters(speed);
            // This must run before the connection check, so a controller that can connect now gets
            // the chance.
            controller.ensureConnected();
            PlayerState mediaController = controller.controller;
            if (!mediaController.isConnected()) {
                Log.w("MediaController", "The controller is not connected. Ignoring setPlaybackParameters().");
            } else {
                mediaController.setPlaybackParameters(params);
            }
        }
    }
}
