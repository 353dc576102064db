/*
 * Drives the chan-voice channel the way the Dart side does and checks the events it streams on the
 * events channel. Every media source plays through ShadowMediaPlayer, whose provider reads the
 * mutable media field on each lookup, so a test can change how sources behave. Events are gathered
 * from DartSide.received and flattened into short "type owner/id …" strings for comparison. Speech
 * capture runs on ShadowSpeechRecognizer once a recognition service is registered and the
 * microphone is granted. The activity's meditation music, started on the "audio" channel, shows
 * when speech takes or gives back the audio focus.
 */
package app.bridge;

import static app.jalsario.lama_virtual_altar.DartSide.json;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.WindowManager;
import app.jalsario.lama_virtual_altar.DartSide;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;

/** The voice channel app.example.dune/chan-voice and its events, as the Dart side drives them. */
@RunWith(RobolectricTestRunner.class)
public class VoiceChannelTest {
    private static final String EVENTS = "app.example.dune/chan-voice-events";
    private static final String MIC = Manifest.permission.RECORD_AUDIO;
    /**
     * A 5000 ms clip with no preparation delay; playbackFailuresAndAudioData swaps in a delay of
     * -1, with which Robolectric's player never finishes preparing.
     */
    private ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(5000, 0);
    private DartSide dart;

    @Before
    public void start() {
        // The device's media: every source plays 5 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> media);
        dart = new DartSide();
        // Listening makes events sent on this channel appear in dart.received.
        dart.dart.listen(EVENTS, null);
    }

    private DartSide.Reply voice(String method, Object... keysAndValues) {
        Map<String, Object> args = new HashMap<>();
        // Arguments alternate key then value; an odd count would fail on the missing value.
        for (int i = 0; i < keysAndValues.length; i += 2) args.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return dart.call("chan-voice", method, args);
    }

    /** method with owner and id. */
    private DartSide.Reply on(String method, String owner, String id, Object... more) {
        Object[] args = Arrays.copyOf(more, more.length + 4);
        // Owner and id are appended after the caller's extra pairs.
        System.arraycopy(new Object[] {"owner", owner, "id", id}, 0, args, more.length, 4);
        return voice(method, args);
    }

    private DartSide.Reply play(String owner, String id, Object... more) {
        Object[] args = Arrays.copyOf(more, more.length + 2);
        args[more.length] = "audio";
        // Eight zero bytes: a small, non-empty clip, valid for every call that does not test the
        // audio itself.
        args[more.length + 1] = new byte[8];
        return on("playAudio", owner, id, args);
    }

    /** The voice events since the last look, as "type owner/id text code position". */
    private void events(String... expected) {
        // Idling first delivers events that were posted to the main looper.
        ShadowLooper.idleMainLooper();
        List<String> out = new ArrayList<>();
        for (String line : dart.received) {
            if (!line.startsWith(EVENTS + " event {")) continue;
            StringBuilder event = new StringBuilder();
            for (String pair : line.substring(line.indexOf('{') + 1, line.length() - 1).split(", ")) {
                String value = pair.substring(pair.indexOf('=') + 1);
                // Null fields are dropped, and the id is joined to the owner with "/", so
                // {type=speaking, owner=guide, id=1} reads "speaking guide/1".
                if (!value.equals("null")) event.append(pair.startsWith("id=") ? "/" : event.length() > 0 ? " " : "").append(value);
            }
            out.add(event.toString());
        }
        // Cleared so each check sees only the events since the previous one.
        dart.received.clear();
        assertEquals(Arrays.asList(expected), out);
    }

    private void addRecognitionService() throws Exception {
        ComponentName service = new ComponentName("com.example.asr", "com.example.asr.Service");
        shadowOf(dart.activity.getPackageManager()).addServiceIfNotPresent(service);
        // A service answering the RecognitionService interface makes recognition count as
        // available.
        shadowOf(dart.activity.getPackageManager()).addIntentFilterForService(service, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
    }

    /** Capture with the microphone granted (as the user would) and recognition available. */
    private ShadowSpeechRecognizer capture(String id, String locale) throws Exception {
        addRecognitionService();
        shadowOf(dart.activity.getApplication()).grantPermissions(MIC);
        assertNull(on("startCapture", "question", id, "locale", locale).errorCode);
        // The recognizer the channel just created, whose callbacks a test can fire.
        return shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    private static Bundle heard(String text) {
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(text)));
        return results;
    }

    /** The activity's own meditation music, playing from a custom file. */
    private MediaPlayer startMusic() {
        dart.call("audio", "startMeditationMusic", json("{\"tracks\":[{\"customPath\":\"/music/calm.mp3\"}]}"));
        assertTrue(dart.activity.mediaPlayer.isPlaying());
        return dart.activity.mediaPlayer;
    }

    private static void pass(long millis) {
        // Advances the main looper's clock, firing timers such as a clip's end or a capture
        // timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private boolean screenOn() {
        return (dart.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void capabilitiesAndVoiceProfile() throws Exception {
        Map<?, ?> caps = (Map<?, ?>) voice("capabilities").value;
        // Before any recognition service exists, recording is false; playback is true and the
        // profile starts as "mingche".
        assertEquals(Arrays.asList(false, true, "mingche"), Arrays.asList(caps.get("recording"), caps.get("playback"), caps.get("voice_profile")));
        addRecognitionService();
        for (String profile : new String[] {"heguang", "songfeng", "qingyin", "tinglan", "mingche", "robot", null}) {
            voice("setVoiceProfile", "profile", profile);
            caps = (Map<?, ?>) voice("capabilities").value;
            assertEquals(true, caps.get("recording"));
            // A name outside the list is ignored: the last good one stays.
            assertEquals(profile == null || profile.equals("robot") ? "mingche" : profile, caps.get("voice_profile"));
        }
    }

    @Test
    public void speechPlaybackMutesMusicAndReportsEvents() {
        MediaPlayer music = startMusic();
        // With offset_ms 1200 the clip starts at 1200 ms, and the position reports it before any
        // time passes.
        assertNull(play("guide", "1", "offset_ms", 1200).errorCode);
        events("speaking guide/1");
        assertFalse(music.isPlaying());
        assertEquals(1200, on("playbackPosition", "guide", "1").value);
        on("pauseSpeech", "guide", "1");
        // A second pause of a paused clip sends no second event.
        on("pauseSpeech", "guide", "1");
        events("paused guide/1");
        assertTrue(music.isPlaying());
        on("resumeSpeech", "guide", "1");
        events("speaking guide/1");
        assertFalse(music.isPlaying());
        on("stopSpeech", "guide", "1");
        // A stopped clip is reported cancelled with its last position, and the music plays again.
        events("cancelled guide/1 1200");
        assertTrue(music.isPlaying());

        // Held playback: the owner keeps focus across clips and after they finish, until stopAll.
        on("holdPlayback", "guide", "h");
        assertFalse(music.isPlaying());
        // keepFocus and holdAfterFinish keep the music muted even after the 5 s clip finishes.
        play("guide", "2", "keepFocus", true, "holdAfterFinish", true);
        pass(5000);
        events("speaking guide/2", "finished guide/2");
        assertFalse(music.isPlaying());
        voice("stopAll", "owner", "guide");
        events("cancelled guide/2 0");
        assertTrue(music.isPlaying());
        // Without a hold, a finished clip gives the music back.
        play("guide", "3");
        pass(5000);
        events("speaking guide/3", "finished guide/3");
        assertTrue(music.isPlaying());
    }

    @Test
    public void captureAfterMicrophoneGrant() throws Exception {
        addRecognitionService();
        on("startCapture", "question", "7", "locale", "en");
        // Without the microphone the capture asks for it with request code 53402 and waits.
        assertEquals(53402, shadowOf(dart.activity).getLastRequestedPermission().requestCode);
        // The user grants the microphone.
        shadowOf(dart.activity.getApplication()).grantPermissions(MIC);
        dart.activity.onRequestPermissionsResult(53402, new String[] {MIC}, new int[] {0});
        ShadowLooper.idleMainLooper();
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        // The locale "en" reaches the recognizer as "en-US".
        assertEquals("en-US", recognizer.getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        recognizer.triggerOnReadyForSpeech(new Bundle());
        recognizer.triggerOnPartialResults(heard("hello"));
        // finishCapture before the final results still lets them through, and the recognizer is
        // destroyed afterwards.
        on("finishCapture", "question", "7");
        recognizer.triggerOnResults(heard("hello there"));
        events("listening question/7", "partial question/7 hello", "final question/7 hello there");
        assertTrue(recognizer.isDestroyed());

        capture("8", null);
        on("cancelCapture", "question", "8");
        events("cancelled question/8");
    }

    @Test
    public void screenAwake() {
        voice("setScreenAwake", "owner", "reader", "enabled", true);
        assertTrue(screenOn());
        // A non-boolean value such as "yes" counts as off and clears the flag.
        voice("setScreenAwake", "owner", "reader", "enabled", "yes");
        assertFalse(screenOn());
    }

    @Test
    public void invalidAudioOwnerIdAndRateAreRefused() {
        // Refused audio: none given, 4194305 bytes (one over 4 × 1024 × 1024), an empty owner and
        // an empty id.
        DartSide.Reply[] audio = {on("playAudio", "guide", "1"), on("playAudio", "guide", "1", "audio", new byte[4194305]),
            play("", "1"), play("guide", "")};
        // Refused rates: below 0.5, above 2.0, NaN and a string.
        DartSide.Reply[] rate = {play("guide", "1", "rate", 0.4), play("guide", "1", "rate", 2.1),
            play("guide", "1", "rate", Double.NaN), play("guide", "1", "rate", "fast")};
        for (DartSide.Reply reply : audio) assertEquals("voice_failed Invalid audio.", reply.errorCode + " " + reply.errorMessage);
        for (DartSide.Reply reply : rate) assertEquals("voice_failed Invalid rate.", reply.errorCode + " " + reply.errorMessage);
        assertEquals("Invalid capture request.", on("startCapture", "question", "").errorMessage);
        assertEquals("Invalid owner.", on("holdPlayback", "", "1").errorMessage);
        // Refused calls send no events.
        events();
        // The rate's bounds are allowed.
        play("guide", "1", "rate", 0.5);
        play("guide", "2", "rate", 2.0);
        // Starting a second clip cancels the first at position 0.
        events("speaking guide/1", "cancelled guide/1 0", "speaking guide/2");
    }

    @Test
    public void foreignOwnerOrIdIsIgnored() throws Exception {
        play("guide", "1", "offset_ms", 700);
        events("speaking guide/1");
        // Calls naming another owner or id change nothing, and the position of an unknown id is 0.
        on("pauseSpeech", "guide", "2");
        on("resumeSpeech", "other", "1");
        on("stopSpeech", "other", "1");
        voice("stopAll", "owner", "other");
        on("cancelCapture", "guide", "1");
        assertEquals(0, on("playbackPosition", "guide", "2").value);
        assertEquals(700, on("playbackPosition", "guide", "1").value);
        events();

        ShadowSpeechRecognizer recognizer = capture("7", "ja");
        // Starting a capture cancels the playing clip at its position of 700 ms.
        events("cancelled guide/1 700");
        on("finishCapture", "question", "8");
        on("cancelCapture", "other", "7");
        recognizer.triggerOnPartialResults(heard("still here"));
        // A finish with a wrong id and a cancel by another owner leave capture 7 running, so its
        // partial result still arrives.
        events("partial question/7 still here");
    }

    @Test
    public void stopAllResumesAmbientOnlyWhenAskedThenRestoresIt() {
        MediaPlayer music = startMusic();
        play("guide", "1");
        // With resumeAmbient false the music stays off after the stop.
        voice("stopAll", "owner", "guide", "resumeAmbient", false);
        events("speaking guide/1", "cancelled guide/1 0");
        assertFalse(music.isPlaying());
        // The next stop resumes again, as by default.
        music = startMusic();
        play("guide", "2");
        assertFalse(music.isPlaying());
        on("stopSpeech", "guide", "2");
        assertTrue(music.isPlaying());
        // Another app taking the focus stops speech without giving the music back.
        play("guide", "3");
        AudioManager audio = dart.activity.getSystemService(AudioManager.class);
        // Reached through the request's listener field; a lasting loss cancels speech and leaves
        // the music stopped.
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        // Events gather since the last check, so the stop of guide/2 appears here too.
        events("speaking guide/2", "cancelled guide/2 0", "speaking guide/3", "cancelled guide/3 0");
        assertFalse(music.isPlaying());
    }

    @Test
    public void localesMapToRecognizerLanguages() throws Exception {
        // Each pair is a locale sent and the language the recognizer receives: null falls back to
        // "zh-CN", and an unlisted "fr-FR" passes through unchanged.
        String[][] cases = {{"zh-Hans", "zh-CN"}, {"zh-Hant", "zh-TW"}, {"ja", "ja-JP"}, {"en", "en-US"}, {null, "zh-CN"}, {"fr-FR", "fr-FR"}};
        for (String[] c : cases) {
            assertEquals(c[1], capture("1", c[0]).getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        }
    }

    @Test
    public void recognizerErrorsAndSilence() throws Exception {
        // Each recognizer error code is paired with the event code expected for it.
        int[] codes = {6, 7, 9, 2};
        String[] expected = {"voice_no_speech", "voice_no_speech", "voice_microphone_denied", "voice_failed"};
        for (int i = 0; i < codes.length; i++) {
            capture("e" + i, "en").triggerOnError(codes[i]);
            events("error question/e" + i + " " + expected[i]);
        }
        // After finishCapture an error delivers what was heard; silence ends in voice_no_speech.
        ShadowSpeechRecognizer recognizer = capture("f", "en");
        recognizer.triggerOnPartialResults(heard("om"));
        on("finishCapture", "question", "f");
        // After finishCapture an error delivers the last partial text as the final result.
        recognizer.triggerOnError(7);
        events("partial question/f om", "final question/f om");
        capture("g", "en");
        on("finishCapture", "question", "g");
        // Finishing with nothing heard ends in voice_no_speech once 2500 ms pass.
        pass(2500);
        events("error question/g voice_no_speech");
        // A refused microphone ends the capture.
        shadowOf(dart.activity.getApplication()).denyPermissions(MIC);
        on("startCapture", "question", "h");
        // Delivering the refusal ends the pending capture with voice_microphone_denied.
        dart.activity.onRequestPermissionsResult(53402, new String[] {MIC}, new int[] {-1});
        events("error question/h voice_microphone_denied");
    }

    @Test
    public void keepAwakeReasonsCountUntilTheLastGoes() {
        dart.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        voice("setScreenAwake", "owner", "reader", "enabled", true);
        voice("setScreenAwake", "owner", "reader", "enabled", false);
        // The flag was set elsewhere before, so it stays.
        assertTrue(screenOn());
        dart.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // A "sitting-" owner's speech holds the screen on, "sitting-preview" does not.
        play("sitting-preview", "1");
        assertFalse(screenOn());
        play("sitting-guide", "1");
        voice("setScreenAwake", "owner", "reader", "enabled", true);
        on("stopSpeech", "sitting-guide", "1");
        voice("setScreenAwake", "owner", "other", "enabled", false);
        // The speech reason ends with stopSpeech, and disabling "other", which never enabled,
        // changes nothing; the reader's reason alone keeps the screen on.
        assertTrue(screenOn());
        voice("setScreenAwake", "owner", "reader", "enabled", false);
        assertFalse(screenOn());

        // Leaving the app stops speech; closing it drops every reason.
        voice("setScreenAwake", "owner", "reader", "enabled", true);
        play("sitting-guide", "2");
        // Cleared so the check below sees only the event caused by leaving the app.
        dart.received.clear();
        dart.controller.pause().stop();
        events("cancelled sitting-guide/2 0");
        // The reader's reason survives leaving the app; only destroying the activity removes it.
        assertTrue(screenOn());
        dart.controller.destroy();
        assertFalse(screenOn());
    }

    @Test
    public void playbackFailuresAndAudioData() {
        media = new ShadowMediaPlayer.MediaInfo(5000, -1);
        play("guide", "1");
        // Nothing happens for 14999 ms; at 15000 ms the clip that never prepared fails.
        pass(14999);
        events();
        pass(1);
        events("error guide/1 voice_failed");
        media = new ShadowMediaPlayer.MediaInfo(5000, 0);
        play("guide", "2");
        // A player error reports the failure and releases the session's player.
        shadowOf(dart.activity.voiceSession.mediaPlayer).invokeErrorListener(1, 0);
        events("speaking guide/2", "error guide/2 voice_failed");
        assertNull(dart.activity.voiceSession.mediaPlayer);

        // The audio is served to the player as given, in read windows.
        ByteArrayMediaSource source = new ByteArrayMediaSource(new byte[100]);
        // Reading 32 bytes at offset 90 of a 100-byte source returns the 10 that remain; at offset
        // 100 it returns -1.
        assertEquals(10, source.readAt(90, new byte[32], 0, 32));
        assertEquals(-1, source.readAt(100, new byte[32], 0, 32));
    }
}
