/*
 * Speaks the page's text with the activity's TextToSpeech at the given rate, but only after
 * TtsInitListener has set speechReady. Calls before that are dropped silently.
 */
package app.webbridge;

import android.speech.tts.TextToSpeech;

import app.peldator.english.MainActivity;

public final class SpeakTask implements Runnable {
    public final MainActivity activity;
    public final float rate;
    public final String text;

    public SpeakTask(MainActivity activity, float rate, String text) {
        this.activity = activity;
        this.rate = rate;
        this.text = text;
    }

    @Override
    public final void run() {
        if (activity.speechReady) {
            TextToSpeech tts = activity.tts;
            // The rate is set before speak so it applies to this utterance. Every request uses the
            // utterance id "w".
            if (tts != null) tts.setSpeechRate(rate);
            // New text interrupts whatever is still being spoken.
            if (tts != null) tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "w");
        }
    }
}
