/*
 * Handles the TextToSpeech init result. It records success in activity.speechReady and, on
 * success, sets the engine's language to US English. SpeakTask checks speechReady, so no text is
 * spoken until this callback succeeds.
 */
package app.webbridge;

import android.speech.tts.TextToSpeech;

import app.peldator.english.MainActivity;

import java.util.Locale;

public final class TtsInitListener implements TextToSpeech.OnInitListener {
    public final MainActivity activity;

    public TtsInitListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onInit(int status) {
        // Any other status leaves speechReady false, so SpeakTask stays silent.
        boolean ready = status == TextToSpeech.SUCCESS;
        activity.speechReady = ready;
        if (ready) {
            TextToSpeech engine = activity.tts;
            if (engine != null) {
                // With no engine the language is not set, but speechReady stays true.
                engine.setLanguage(Locale.US);
            }
        }
    }
}
