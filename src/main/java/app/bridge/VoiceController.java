/*
 * Runs the voice features behind a Flutter event channel and method channel: speech recognition
 * sessions, spoken-media playback state, audio focus and keeping the screen on. A recognition
 * session is identified by ownerId and itemId, and playback by mediaOwner and mediaId. cancel,
 * sendError and sendFinal each capture the ids, call resetSession and then emit one event.
 * resetSession and stopMedia both end in releaseAudioFocus. Events reach Flutter only while a
 * listener has attached an eventSink, and timeouts and focus changes are delivered on mainHandler.
 */
package app.bridge;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.speech.SpeechRecognizer;

import platform.NotificationHelper;
import app.credentials.callbacks.MultiplexHandler;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;
import app.jalsario.lama_virtual_altar.MainActivity;

import java.util.LinkedHashSet;

public final class VoiceController implements EventChannel.StreamHandler {
    public final Activity activity;
    /**
     * Asked before each focus request; false makes requestAudioFocus fail without calling
     * AudioManager.
     */
    public final LazyProvider audioEnabledCheck;
    /**
     * Told true when focus is refused, and told audioFocusResult each time held focus is released.
     */
    public final UpdateCheckHandler resultCallback;
    public AudioFocusRequest audioFocusRequest;
    public EventChannel.EventSink eventSink;
    public final FocusListener focusListener;
    public boolean mediaReady;
    public boolean mediaStarted;
    public boolean pendingFlag;
    /**
     * True only when this class turned the keep-screen-on flag on, so only then does it clear the
     * flag.
     */
    public boolean screenFlagSet;
    public DeferredPlaybackAction timeoutTask;
    public DeferredPlaybackAction stopTimeoutTask;
    public MediaPlayer mediaPlayer;
    public SpeechRecognizer recognizer;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final AudioManager audioManager;
    public String language = "zh-CN";
    public String partialText = "";
    /**
     * Reasons currently keeping the screen on; the flag stays while any reason remains.
     */
    public final LinkedHashSet keepAwakeReasons = new LinkedHashSet();
    /**
     * Set once stopListening has run for the session, so a later recognizer error delivers the
     * partial text instead of an error.
     */
    public boolean stopRequested = false;
    public boolean audioFocusHeld = false;
    /**
     * Value reported when focus is released; stopAllPlayback changes it for the length of one
     * teardown.
     */
    public boolean audioFocusResult = true;
    public String itemId = null;
    public String ownerId = null;
    public String mediaOwner = null;
    public String mediaId = null;
    public Runnable progressTask = null;

    public VoiceController(MainActivity activity, BinaryMessenger messenger, LazyProvider audioEnabledCheck, UpdateCheckHandler resultCallback) {
        this.activity = activity;
        this.audioEnabledCheck = audioEnabledCheck;
        this.resultCallback = resultCallback;
        this.audioManager = (AudioManager) activity.getSystemService(AudioManager.class);
        this.focusListener = new FocusListener(0, this);
        new EventChannel(messenger, "app.example.dune/chan-voice-events").setStreamHandler(this);
        new MethodChannel(messenger, "app.example.dune/chan-voice").setMethodCallHandler(new MultiplexHandler(10, this));
    }

    // Bits 8, 16 and 32 of the mask drop the text, the code and the position.
    public static void sendEvent(VoiceController voiceController, String type, String owner, String id, String text, String code, Integer positionMs, int nullMask) {
        if ((nullMask & 8) != 0) {
            text = null;
        }
        if ((nullMask & 16) != 0) {
            code = null;
        }
        if ((nullMask & 32) != 0) {
            positionMs = null;
        }
        // Without an attached listener the event is dropped, not queued.
        EventChannel.EventSink eventSinkImpl = voiceController.eventSink;
        if (eventSinkImpl != null) {
            // mapOf keeps null values, so masked fields still arrive as keys with null.
            eventSinkImpl.success(kotlin.collections.MapsKt.mapOf(new kotlin.Pair("type", type), new kotlin.Pair("owner", owner), new kotlin.Pair("id", id), new kotlin.Pair("text", text), new kotlin.Pair("code", code), new kotlin.Pair("position_ms", positionMs)));
        }
    }

    public final boolean requestAudioFocus() {
        int requestAudioFocus;
        // While focus is held, a second caller gets true and no new request is made.
        if (this.audioFocusHeld) {
            return true;
        }
        if (!((Boolean) this.audioEnabledCheck.invoke()).booleanValue()) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioFocusRequest.Builder createFocusRequestBuilder = NotificationHelper.createFocusRequestBuilder();
            AudioAttributes.Builder contentType = new AudioAttributes.Builder().setUsage(1).setContentType(1);
            createFocusRequestBuilder.setAudioAttributes(contentType.build());
            createFocusRequestBuilder.setOnAudioFocusChangeListener(this.focusListener, this.mainHandler);
            AudioFocusRequest build = createFocusRequestBuilder.build();
            this.audioFocusRequest = build;
            requestAudioFocus = this.audioManager.requestAudioFocus(build);
        } else {
            requestAudioFocus = this.audioManager.requestAudioFocus(this.focusListener, 3, 2);
        }
        // Any result other than 1 counts as refused; the callback gets true and startListening
        // turns the false into voice_audio_busy.
        if (requestAudioFocus != 1) {
            this.resultCallback.invoke(Boolean.TRUE);
            return false;
        }
        this.audioFocusHeld = true;
        String owner = this.mediaOwner;
        // Only owners starting with sitting-, other than sitting-preview, keep the screen on,
        // under the single reason sitting-audio. For example, sitting-1 does and sitting-preview
        // does not.
        if ((owner != null && kotlin.text.StringsKt.startsWith(owner, "sitting-", false)) && !"sitting-preview".equals(this.mediaOwner)) {
            setScreenKeepAwake("sitting-audio", true);
        }
        return true;
    }

    public final void startListening() {
        String owner = this.ownerId;
        // Both ids must be set beforehand; without them nothing starts and no event is sent.
        if (owner == null) {
            return;
        }
        String id = this.itemId;
        if (id == null) {
            return;
        }
        Activity activity = this.activity;
        if (!SpeechRecognizer.isRecognitionAvailable(activity)) {
            sendError("voice_unavailable");
            return;
        }
        if (requestAudioFocus()) {
            try {
                SpeechRecognizer speechRecognizer;
                // On API 31 and later the on-device recognizer is used when available; otherwise
                // the default recognizer is used.
                if (Build.VERSION.SDK_INT >= 31 && SpeechRecognizer.isOnDeviceRecognitionAvailable(activity)) {
                    speechRecognizer = SpeechRecognizer.createOnDeviceSpeechRecognizer(activity);
                } else {
                    speechRecognizer = SpeechRecognizer.createSpeechRecognizer(activity);
                }
                this.recognizer = speechRecognizer;
                speechRecognizer.setRecognitionListener(new SpeechRecognitionCallback(this, id, owner));
                Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
                intent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
                intent.putExtra("android.speech.extra.LANGUAGE", this.language);
                intent.putExtra("android.speech.extra.PARTIAL_RESULTS", true);
                intent.putExtra("android.speech.extra.PREFER_OFFLINE", true);
                intent.putExtra("android.speech.extra.MAX_RESULTS", 1);
                speechRecognizer.startListening(intent);
                // A 60-second timeout (kind 0) is posted; stopListening and resetSession remove
                // it.
                DeferredPlaybackAction deferredPlaybackAction = new DeferredPlaybackAction(this, id, 0);
                this.mainHandler.postDelayed(deferredPlaybackAction, 60000L);
                this.timeoutTask = deferredPlaybackAction;
                return;
            } catch (Exception unused) {
                sendError("voice_failed");
                return;
            }
        }
        sendError("voice_audio_busy");
    }

    public final void cancel() {
        String owner = this.ownerId;
        if (owner == null) {
            return;
        }
        String id = this.itemId;
        if (id == null) {
            return;
        }
        // The ids are read before resetSession clears them, so the cancelled event still carries
        // them.
        resetSession();
        sendEvent(this, "cancelled", owner, id, null, null, null, 56);
    }

    public final void sendError(String code) {
        String owner = this.ownerId;
        if (owner == null) {
            return;
        }
        String id = this.itemId;
        if (id == null) {
            return;
        }
        resetSession();
        sendEvent(this, "error", owner, id, null, code, null, 40);
    }

    public final void sendFinal() {
        String owner = this.ownerId;
        if (owner == null) {
            return;
        }
        String id = this.itemId;
        if (id == null) {
            return;
        }
        // Read before resetSession empties partialText.
        String text = this.partialText;
        resetSession();
        // Text made only of whitespace counts as no speech.
        if (kotlin.text.StringsKt.isBlank(text)) {
            sendEvent(this, "error", owner, id, null, "voice_no_speech", null, 40);
        } else {
            sendEvent(this, "final", owner, id, text, null, null, 48);
        }
    }

    public final void stopListening() {
        String id = this.itemId;
        // The stopRequested guard means repeated stop calls schedule only one fallback.
        if (id != null && !this.stopRequested) {
            this.stopRequested = true;
            DeferredPlaybackAction deferredPlaybackAction = this.timeoutTask;
            if (deferredPlaybackAction != null) {
                this.mainHandler.removeCallbacks(deferredPlaybackAction);
            }
            SpeechRecognizer speechRecognizer = this.recognizer;
            if (speechRecognizer != null) {
                speechRecognizer.stopListening();
            }
            // A 2.5-second fallback (kind 1) is posted; resetSession removes it if the session
            // ends first.
            DeferredPlaybackAction deferredPlaybackAction2 = new DeferredPlaybackAction(this, id, 1);
            this.mainHandler.postDelayed(deferredPlaybackAction2, 2500L);
            this.stopTimeoutTask = deferredPlaybackAction2;
        }
    }

    public final void releaseAudioFocus() {
        if (!this.audioFocusHeld) {
            return;
        }
        this.audioFocusHeld = false;
        // The sitting-audio reason is always dropped; if it was never added, nothing changes.
        setScreenKeepAwake("sitting-audio", false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioFocusRequest audioFocusRequest = this.audioFocusRequest;
            if (audioFocusRequest != null) {
                NotificationHelper.abandonFocusRequest(this.audioManager, audioFocusRequest);
            }
        } else {
            this.audioManager.abandonAudioFocus(this.focusListener);
        }
        this.audioFocusRequest = null;
        // Reported after every real release, using the value stopAllPlayback may have set.
        this.resultCallback.invoke(Boolean.valueOf(this.audioFocusResult));
    }

    public final void resetSession() {
        this.itemId = null;
        this.ownerId = null;
        DeferredPlaybackAction deferredPlaybackAction = this.timeoutTask;
        if (deferredPlaybackAction != null) {
            this.mainHandler.removeCallbacks(deferredPlaybackAction);
        }
        DeferredPlaybackAction deferredPlaybackAction2 = this.stopTimeoutTask;
        if (deferredPlaybackAction2 != null) {
            this.mainHandler.removeCallbacks(deferredPlaybackAction2);
        }
        SpeechRecognizer speechRecognizer2 = this.recognizer;
        if (speechRecognizer2 != null) {
            // The recognizer is cancelled, then destroyed, and the reference is dropped so a later
            // session creates a new one.
            speechRecognizer2.cancel();
        }
        SpeechRecognizer speechRecognizer3 = this.recognizer;
        if (speechRecognizer3 != null) {
            speechRecognizer3.destroy();
        }
        this.recognizer = null;
        this.stopRequested = false;
        this.partialText = "";
        releaseAudioFocus();
    }

    // 128 is the window's keep-screen-on flag; it is only cleared if it was set here.
    public final void setScreenKeepAwake(String reason, boolean keepAwake) {
        Activity activity = this.activity;
        LinkedHashSet linkedHashSet = this.keepAwakeReasons;
        if (keepAwake) {
            if (linkedHashSet.isEmpty()) {
                // Recorded only when the first reason arrives. If the window already had the flag,
                // screenFlagSet is false and removing the last reason leaves the flag on.
                this.screenFlagSet = (activity.getWindow().getAttributes().flags & 128) == 0;
                activity.getWindow().addFlags(128);
            }
            // Adding a reason twice stores it once, so a single removal releases it.
            linkedHashSet.add(reason);
            return;
        }
        // Removing a reason that is absent does nothing.
        if (linkedHashSet.remove(reason) && linkedHashSet.isEmpty()) {
            if (this.screenFlagSet) {
                activity.getWindow().clearFlags(128);
            }
            this.screenFlagSet = false;
        }
    }

    public final void reportPlaybackError(String code) {
        // Ids are read first because stopMedia clears them; stopMedia(false) sends no cancelled
        // event, only this error.
        String owner = this.mediaOwner;
        String id = this.mediaId;
        stopMedia(false);
        if (owner != null && id != null) {
            sendEvent(this, "error", owner, id, null, code, null, 40);
        }
    }

    /**
     * Overrides audioFocusResult only for this teardown, so releaseAudioFocus reports
     * resumeAmbient, then restores it.
     */
    public final void stopAllPlayback(boolean resumeAmbient) {
        boolean previousResumeAmbient = this.audioFocusResult;
        this.audioFocusResult = resumeAmbient;
        cancel();
        stopMedia(true);
        this.audioFocusResult = previousResumeAmbient;
    }

    public final void stopMedia(boolean sendCancelled) {
        String owner = this.mediaOwner;
        String id = this.mediaId;
        int positionMs = 0;
        // Reading the position can throw for a player in the wrong state; the position then stays
        // 0.
        try {
            MediaPlayer mediaPlayer = this.mediaPlayer;
            if (mediaPlayer != null) {
                positionMs = mediaPlayer.getCurrentPosition();
            }
        } catch (Exception unused) {
        }
        this.mediaOwner = null;
        this.mediaId = null;
        Runnable taskRunnable = this.progressTask;
        if (taskRunnable != null) {
            this.mainHandler.removeCallbacks(taskRunnable);
        }
        this.progressTask = null;
        MediaPlayer mediaPlayer2 = this.mediaPlayer;
        if (mediaPlayer2 != null) {
            // Listeners are removed before release, so no completion or error callback arrives for
            // the released player.
            mediaPlayer2.setOnCompletionListener(null);
        }
        MediaPlayer mediaPlayer3 = this.mediaPlayer;
        if (mediaPlayer3 != null) {
            mediaPlayer3.setOnErrorListener(null);
        }
        MediaPlayer mediaPlayer4 = this.mediaPlayer;
        if (mediaPlayer4 != null) {
            mediaPlayer4.release();
        }
        this.mediaPlayer = null;
        this.mediaStarted = false;
        this.mediaReady = false;
        releaseAudioFocus();
        if (sendCancelled && owner != null && id != null) {
            // Mask 24 keeps the position, for example position_ms 4200 if the player was at 4.2
            // seconds.
            sendEvent(this, "cancelled", owner, id, null, null, positionMs, 24);
        }
    }

    @Override
    public final void onCancel(Object obj) {
        // When Flutter stops listening, recognition and playback end with resumeAmbient true. The
        // sink is then dropped, so sendEvent does nothing.
        stopAllPlayback(true);
        this.eventSink = null;
    }

    @Override
    public final void onListen(Object obj, EventChannel.EventSink eventChannelSink) {
        this.eventSink = eventChannelSink;
    }
}
