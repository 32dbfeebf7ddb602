/*
 * Handles player errors by retrying a failed cached-file playback from the streamUrl that PlayTask
 * saved. It rebuilds the current item with only its URI replaced, then reloads it.
 */
package core;

import android.net.Uri;

import app.peldator.english.MainActivity;

import j.H_2;
import j.Q_2;
import j.W_2;

import n0.y_2;

public final class PlaybackErrorHandler implements W_2 {
    public final MainActivity activity;

    public PlaybackErrorHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void f(Q_2 error) {
        H0.a_2.e(error, "error");
        MainActivity activity = this.activity;
        y_2 exo = activity.player;
        // Clearing playingOffline first means a second error, now on the stream, is not retried.
        // Errors while streaming or with an empty streamUrl are ignored.
        if (exo != null && activity.playingOffline) {
            String m = activity.streamUrl;
            if (m.length() != 0) {
                activity.playingOffline = false;
                H_2 item = exo.d();
                if (item == null) return;
                j.u_2 builder = item.a();
                builder.b = Uri.parse(m);
                exo.o(builder.a(), exo.B());
                exo.b();
                exo.e();
            }
        }
    }
}
