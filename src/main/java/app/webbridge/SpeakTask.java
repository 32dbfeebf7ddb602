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
        MainActivity activity = this.activity;
        // Requests are dropped silently until TtsInitListener has reported success.
        if (activity.speechReady) {
            TextToSpeech tts = activity.tts;
            if (tts != null) tts.setSpeechRate(rate);
            TextToSpeech tts2 = activity.tts;
            // Queue mode 0 is QUEUE_FLUSH, so new text interrupts whatever is still being spoken.
            if (tts2 != null) tts2.speak(text, 0, null, "w");
        }
    }
}
