/*
 * Robolectric tests of the practice-audio channel. acquire and release hand audio focus to one
 * named owner at a time, and background starts or stops DunePracticeService. While an owner holds
 * focus, broadcasts and focus changes become events on the events channel. Each test gets a fresh
 * DartSide in start and listens on the events channel first, so events() can pick those events out
 * of dart.received. Service starts show up as intents recorded by the shadow application and are
 * then run by hand with Robolectric.buildService.
 */
package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.AudioManager;
import app.jalsario.lama_virtual_altar.DartSide;
import app.jalsario.lama_virtual_altar.DunePracticeService;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Acquire/release and the background notification, through app.example.dune/practice-audio. */
@RunWith(RobolectricTestRunner.class)
public class PracticeAudioTest {
    /**
     * Events reach dart.received as lines that begin with this channel name followed by " event ",
     * which events() strips.
     */
    private static final String EVENTS = "app.example.dune/practice-audio-events";
    private DartSide dart;
    private ShadowApplication app;
    private ShadowAudioManager audio;

    @Before
    public void start() {
        dart = new DartSide();
        app = shadowOf((Application) RuntimeEnvironment.getApplication());
        audio = shadowOf(dart.activity.getSystemService(AudioManager.class));
        // Listening before any call makes the events stream active for every test.
        assertTrue(dart.dart.listen(EVENTS, null));
    }

    /**
     * Asserts that the call was answered with success and returns its value, so a test fails at
     * the call that erred.
     */
    private Object call(String method, String json) {
        DartSide.Reply reply = dart.call("practice-audio", method, DartSide.json(json));
        assertTrue(reply.toString(), reply.answered && reply.errorCode == null && !reply.notImplemented);
        return reply.value;
    }

    /** The events that reached the Dart side since the last look. */
    private List<String> events() {
        ShadowLooper.idleMainLooper();
        List<String> seen = new ArrayList<>();
        for (String line : dart.received) {
            // EVENTS.length() + 7 skips the channel name and the seven characters of " event ".
            if (line.startsWith(EVENTS + " event ")) seen.add(line.substring(EVENTS.length() + 7));
        }
        // Clearing the list means the next call returns only newer events.
        dart.received.clear();
        return seen;
    }

    /** The host's part: Android starts the service the app asked for; returns its foreground notification. */
    private DunePracticeService runStartedService() {
        Intent intent = app.getNextStartedService();
        assertEquals(DunePracticeService.class.getName(), intent.getComponent().getClassName());
        // create and then startCommand(0, 1) run onCreate and onStartCommand with flags 0 and
        // start id 1, after which the foreground notification can be read.
        return Robolectric.buildService(DunePracticeService.class, intent).create().startCommand(0, 1).get();
    }

    private static Notification notificationOf(DunePracticeService service) {
        return shadowOf(service).getLastForegroundNotification();
    }

    private void playMusic(String path) {
        // Registers a 60,000 ms media entry with no preparation delay, so the shadow MediaPlayer
        // can play the path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Starts the ambient music through the audio channel with one custom-path track.
        dart.call("audio", "startMeditationMusic", DartSide.json("{\"tracks\":[{\"customPath\":\"" + path + "\"}]}"));
    }

    @Test
    public void acquireTakesFocusStopsMusicAndReleaseGivesItBack() {
        playMusic("/music/a.mp3");
        assertTrue(dart.activity.mediaPlayer.isPlaying());

        // acquire answers true once the owner holds focus.
        assertEquals(true, call("acquire", "{\"owner\":\"sitting\",\"locale\":\"en\"}"));
        // The practice gate asks for a full gain, not the transient gain of NotificationHelper's
        // builder.
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, audio.getLastAudioFocusRequest().durationHint);
        // The practice gate stops the ambient music rather than muting it.
        assertNull(dart.activity.mediaPlayer);

        assertNull(call("release", "{\"owner\":\"sitting\"}"));
        // release abandons the very request that acquire made.
        assertEquals(audio.getLastAudioFocusRequest().audioFocusRequest, audio.getLastAbandonedAudioFocusRequest());
        // After release, new music plays normally.
        playMusic("/music/b.mp3");
        assertTrue(dart.activity.mediaPlayer.isPlaying());
        // Released, the focus is free for another owner.
        assertEquals(true, call("acquire", "{\"owner\":\"other\"}"));
    }

    @Test
    public void backgroundNotificationButtonsReachTheEvents() throws Exception {
        // POST_NOTIFICATIONS is granted so that the foreground notification can be posted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertEquals(true, call("acquire", "{\"owner\":\"sitting\",\"locale\":\"en\"}"));
        // With microphone true, the service type combines media playback and microphone, and the
        // text says the microphone is on.
        assertNull(call("background", "{\"owner\":\"sitting\",\"enabled\":true,\"microphone\":true}"));

        DunePracticeService service = runStartedService();
        Notification n = notificationOf(service);
        assertEquals("Dune practice", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Microphone on · Live guidance", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK | ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE,
                service.getForegroundServiceType());
        // The action order is fixed: Pause first, then End.
        assertEquals("Pause", n.actions[0].title);
        assertEquals("End", n.actions[1].title);

        // Drops the earlier events, so only the two button presses are counted.
        events();
        // Sending the pending intents does what tapping the buttons does, and each one arrives as
        // its own event.
        n.actions[0].actionIntent.send();
        n.actions[1].actionIntent.send();
        assertEquals(Arrays.asList("notification_pause", "notification_stop"), events());

        // background with enabled false stops the service.
        assertNull(call("background", "{\"owner\":\"sitting\",\"enabled\":false}"));
        assertEquals(DunePracticeService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void ownersEmptyOrSecondAreRefused() {
        // An empty or missing owner is refused, and no focus request is made.
        assertEquals(false, call("acquire", "{\"owner\":\"\"}"));
        assertEquals(false, call("acquire", "{}"));
        assertNull(audio.getLastAudioFocusRequest());

        assertEquals(true, call("acquire", "{\"owner\":\"a\"}"));
        Object held = audio.getLastAudioFocusRequest();
        // While a holds focus, any other owner is refused.
        assertEquals(false, call("acquire", "{\"owner\":\"b\"}"));
        // The holder asking again is told yes, without a new request.
        assertEquals(true, call("acquire", "{\"owner\":\"a\"}"));
        assertTrue(held == audio.getLastAudioFocusRequest());
        // Another owner can neither release nor background the holder's session.
        call("release", "{\"owner\":\"b\"}");
        call("background", "{\"owner\":\"b\",\"enabled\":true}");
        // None of b's calls abandoned focus, started the service or stopped it.
        assertNull(audio.getLastAbandonedAudioFocusRequest());
        assertNull(app.getNextStartedService());
        assertNull(app.getNextStoppedService());
        assertEquals(false, call("acquire", "{\"owner\":\"b\"}"));

        // A malformed call gives the focus up and answers audio_busy.
        DartSide.Reply bad = dart.call("practice-audio", "acquire", DartSide.json("{\"owner\":7}"));
        assertEquals("audio_busy", bad.errorCode);
        assertEquals(true, call("acquire", "{\"owner\":\"b\"}"));
        // Unknown methods answer notImplemented.
        assertTrue(dart.call("practice-audio", "other", null).notImplemented);
    }

    @Test
    public void refusedByTheGateOrTheSystemAndBackgroundWithoutFocusStops() {
        // The system refuses focus: nothing is held and the caller does not become the owner.
        audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        // When the system refuses focus, acquire answers false.
        assertEquals(false, call("acquire", "{\"owner\":\"a\"}"));
        audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        // a never became the owner, so background starts nothing.
        call("background", "{\"owner\":\"a\",\"enabled\":true}");
        assertNull(app.getNextStartedService());

        // Background without focus stops the service rather than starting it.
        assertEquals(true, call("acquire", "{\"owner\":\"b\"}"));
        call("release", "{\"owner\":\"b\"}");
        // release also stops the service, even though it was never started.
        assertEquals(DunePracticeService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
        // b no longer holds focus, so background stops the service again instead of starting it.
        call("background", "{\"owner\":\"b\",\"enabled\":true}");
        assertNull(app.getNextStartedService());
        assertEquals(DunePracticeService.class.getName(), app.getNextStoppedService().getComponent().getClassName());

        // A recording keeps its audio: the gate refuses and the music is left alone.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS);
        // startRecording needs RECORD_AUDIO, granted above, and must succeed for the rest of this
        // block to mean anything.
        DartSide.Reply recording = dart.call("teaching-audio", "startRecording", null);
        assertTrue(recording.toString(), recording.answered && recording.errorCode == null);
        try {
            playMusic("/music/c.mp3");
            assertEquals(false, call("acquire", "{\"owner\":\"b\"}"));
            assertTrue(dart.activity.mediaPlayer.isPlaying());
        } finally {
            // Discarding in finally ends the recording even when an assertion above fails.
            dart.call("teaching-audio", "discardRecording", null);
        }
    }

    @Test
    public void eachSignalReachesItsEventOnlyWhileHeld() {
        // Before any acquire, neither signal produces an event.
        Intent noisy = new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        // The pause action is sent only to this package.
        Intent pause = new Intent("app.example.dune.practice.PAUSE").setPackage(dart.activity.getPackageName());
        dart.activity.sendBroadcast(noisy);
        dart.activity.sendBroadcast(pause);
        assertEquals(Arrays.asList(), events());

        assertEquals(true, call("acquire", "{\"owner\":\"a\"}"));
        dart.activity.sendBroadcast(noisy);
        // Noisy becomes route_lost, and a broadcast with this STOP action string produces no
        // event.
        dart.activity.sendBroadcast(new Intent("app.jalsario.dune.practice.STOP").setPackage(dart.activity.getPackageName()));
        assertEquals(Arrays.asList("route_lost"), events());
        // The host reports focus changes: only a loss is an event.
        audio.getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        // A regain after the loss adds no event.
        audio.getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(Arrays.asList("focusLost"), events());

        // After release, both signals are ignored again.
        call("release", "{\"owner\":\"a\"}");
        dart.activity.sendBroadcast(noisy);
        dart.activity.sendBroadcast(pause);
        assertEquals(Arrays.asList(), events());
    }

    @Test
    public void localeChoosesTheTexts() {
        // Columns: the locale field to insert, the title, the text, the pause label and the end
        // label; an unknown or missing locale falls back to simplified Chinese.
        String[][] cases = {
            {"\"locale\":\"zh-Hant\",", "Dune 禪修", "麥克風關閉 · 正在聆聽引導", "暫停", "結束"},
            {"\"locale\":\"ja\",", "Dune 瞑想", "マイクはオフ・ガイドを再生中", "一時停止", "終了"},
            {"\"locale\":\"fr\",", "Dune 禅修", "麦克风关闭 · 正在聆听引导", "暂停", "结束"},
            {"", "Dune 禅修", "麦克风关闭 · 正在聆听引导", "暂停", "结束"},
        };
        for (String[] c : cases) {
            // Each round acquires, backgrounds, checks and releases, so the next round starts with
            // no owner.
            assertEquals(true, call("acquire", "{" + c[0] + "\"owner\":\"a\"}"));
            call("background", "{\"owner\":\"a\",\"enabled\":true}");
            DunePracticeService service = runStartedService();
            Notification n = notificationOf(service);
            assertEquals(c[1], n.extras.getString(Notification.EXTRA_TITLE));
            assertEquals(c[2], n.extras.getString(Notification.EXTRA_TEXT));
            assertEquals(c[3], n.actions[0].title);
            assertEquals(c[4], n.actions[1].title);
            // The practice channel takes the title as its name in every locale.
            assertEquals(c[1], service.getSystemService(NotificationManager.class).getNotificationChannel("dune_practice_live").getName());
            // Without microphone, only the media playback type is set.
            assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK, service.getForegroundServiceType());
            call("release", "{\"owner\":\"a\"}");
        }
    }
}
