/*
 * Receives RecognitionListener callbacks for one listening session and forwards them to
 * VoiceController, tagged with that session's owner and id. Each handled callback first checks
 * that the controller still holds the same item and owner. resetSession clears both, so late
 * callbacks from a cancelled or finished recognizer are dropped. Partial and final results update
 * the controller's partialText, readiness becomes a listening event, and errors lead to sendError
 * or sendFinal.
 */
package app.bridge;

import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;
import java.util.Objects;

public final class SpeechRecognitionCallback implements RecognitionListener {
    public final VoiceController host;
    public final String id;
    public final String owner;

    public SpeechRecognitionCallback(VoiceController voiceController, String str, String str2) {
        this.host = voiceController;
        this.id = str;
        this.owner = str2;
    }

    /**
     * Both values must still equal the ones captured when startListening created this listener;
     * after resetSession they are null and this returns false.
     */
    public final boolean matchesSession() {
        VoiceController voiceController = this.host;
        return Objects.equals(voiceController.itemId, this.id) && Objects.equals(voiceController.ownerId, this.owner);
    }

    @Override // android.speech.RecognitionListener
    public final void onBeginningOfSpeech() {
    }

    @Override // android.speech.RecognitionListener
    public final void onBufferReceived(byte[] bArr) {
    }

    @Override // android.speech.RecognitionListener
    public final void onEndOfSpeech() {
    }

    @Override // android.speech.RecognitionListener
    public final void onError(int error) {
        if (!matchesSession()) {
            return;
        }
        VoiceController voiceController = this.host;
        // After stopListening, the recognizer can end with an error. If partialText is not
        // blank, it is delivered through sendFinal instead of an error.
        if (voiceController.stopRequested && !kotlin.text.StringsKt.isBlank(voiceController.partialText)) {
            voiceController.sendFinal();
            return;
        }
        // Timeout and no-match map to voice_no_speech, a permission error maps to
        // voice_microphone_denied, and every other code maps to voice_failed. Each path ends the
        // session through sendError.
        if (error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT || error == SpeechRecognizer.ERROR_NO_MATCH) {
            voiceController.sendError("voice_no_speech");
        } else if (error != SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS) {
            voiceController.sendError("voice_failed");
        } else {
            voiceController.sendError("voice_microphone_denied");
        }
    }

    @Override // android.speech.RecognitionListener
    public final void onEvent(int i, Bundle bundle) {
    }

    @Override // android.speech.RecognitionListener
    public final void onPartialResults(Bundle bundle) {
        if (!matchesSession()) {
            return;
        }
        VoiceController voiceController = this.host;
        // Only the first candidate is used; startListening asks for at most one.
        ArrayList<String> stringArrayList = bundle != null ? bundle.getStringArrayList("results_recognition") : null;
        String firstResult = stringArrayList != null ? (String) kotlin.collections.CollectionsKt.firstOrNull(stringArrayList) : null;
        // The text is cut to 6000 characters. When the bundle carries no result, the previous
        // partial text is kept and sent again.
        voiceController.partialText = firstResult != null ? kotlin.text.StringsKt.take(firstResult, 6000) : voiceController.partialText;
        // Mask 48 keeps the text and drops the code and position.
        VoiceController.sendEvent(voiceController, "partial", this.owner, this.id, voiceController.partialText, null, null, 48);
    }

    @Override // android.speech.RecognitionListener
    public final void onReadyForSpeech(Bundle bundle) {
        if (!matchesSession()) {
            return;
        }
        VoiceController.sendEvent(this.host, "listening", this.owner, this.id, null, null, null, 56);
    }

    @Override // android.speech.RecognitionListener
    public final void onResults(Bundle bundle) {
        if (!matchesSession()) {
            return;
        }
        VoiceController voiceController = this.host;
        ArrayList<String> stringArrayList = bundle != null ? bundle.getStringArrayList("results_recognition") : null;
        String firstResult = stringArrayList != null ? (String) kotlin.collections.CollectionsKt.firstOrNull(stringArrayList) : null;
        // sendFinal reads partialText, so this update must come first. An empty result with no
        // earlier partial text ends as voice_no_speech.
        voiceController.partialText = firstResult != null ? kotlin.text.StringsKt.take(firstResult, 6000) : voiceController.partialText;
        voiceController.sendFinal();
    }

    @Override // android.speech.RecognitionListener
    public final void onRmsChanged(float f) {
    }
}
