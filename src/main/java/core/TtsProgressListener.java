/*
 * Signals the page when an utterance with id "zh" ends. It calls onTtsDone on both normal
 * completion and error, so the page's wait ends either way. Other ids and onStart are ignored.
 */
package core;

import android.speech.tts.UtteranceProgressListener;

import app.peldator.english.MainActivity;

import runtime.Checks;

public final class TtsProgressListener extends UtteranceProgressListener {
    public final MainActivity activity;

    public TtsProgressListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override public final void onDone(String utteranceId) {
        if (Checks.areEqual(utteranceId, "zh")) {
            activity.runScript("window.onTtsDone && onTtsDone()");
        }
    }

    @Override public final void onError(String utteranceId) {
        if (Checks.areEqual(utteranceId, "zh")) {
            activity.runScript("window.onTtsDone && onTtsDone()");
        }
    }

    @Override public final void onStart(String utteranceId) { /* unused */ }
}
