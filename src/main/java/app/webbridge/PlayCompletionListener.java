/*
 * Reports the end of recording playback to the page as onRec('played'). MediaActionTask sets this
 * listener on each recording player.
 */
package app.webbridge;

import android.media.MediaPlayer;

import app.peldator.english.MainActivity;

public final class PlayCompletionListener implements MediaPlayer.OnCompletionListener {
    public final MainActivity activity;

    public PlayCompletionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCompletion(MediaPlayer player) {
        activity.runScript("window.onRec && onRec('played')");
    }
}
