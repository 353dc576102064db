/*
 * Drives the audio channel through DartSide and checks the activity's players, alarms and
 * notifications through Robolectric shadows. Setup gives every media source a one-second duration
 * and adds a temporary APK holding bowl and music entries as an asset path, so playback by asset
 * path finds real entries. Each test calls a method through audio(), which fails unless the call
 * was answered without an error or a not-implemented reply. It then moves the main looper clock
 * with pass() so that completions and gap timers fire. Bowl strikes are read from activePlayers
 * and music from mediaPlayer.
 */
package app.jalsario.lama_virtual_altar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Looper;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** app.example.dune/audio: bowl strikes, meditation music, entry audio, reminders. */
@RunWith(RobolectricTestRunner.class)
public class AmbientAudioTest {
    /**
     * The simulated Dart end; its activity is the MainActivity whose fields the tests read
     * directly.
     */
    private DartSide dart;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        // The host's media: every sound lasts one second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        dart = new DartSide();
        activity = dart.activity;
        // The Flutter bundle in the APK (the Dart side's part): stored, as the build stores audio.
        File apk = File.createTempFile("flutter-bundle", ".apk");
        apk.deleteOnExit();
        // The 64 zero bytes are never decoded; only the entries' presence under the asset path
        // matters.
        byte[] sound = new byte[64];
        CRC32 crc = new CRC32();
        crc.update(sound);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
            for (String name : new String[] {"bowl.mp3", "music.mp3"}) {
                ZipEntry entry = new ZipEntry("assets/flutter_assets/audio/" + name);
                // ZipOutputStream needs size and CRC set before putNextEntry for a STORED entry,
                // so both are filled in from the same buffer.
                entry.setMethod(ZipEntry.STORED);
                entry.setSize(sound.length);
                entry.setCrc(crc.getValue());
                out.putNextEntry(entry);
                out.write(sound);
            }
        }
        // addAssetPath is not public API, so it is reached by reflection; after the call the
        // activity's AssetManager also serves the entries of the temporary APK.
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(activity.getAssets(), apk.getPath());
    }

    private DartSide.Reply audio(String method, String json) {
        // A null json stays null, so the method receives no arguments at all rather than an empty
        // object.
        DartSide.Reply reply = dart.call("audio", method, json == null ? null : DartSide.json(json));
        // Putting method and reply in the message makes a failed assertion name the call and what
        // came back.
        assertTrue(method + " " + reply, reply.answered && reply.errorCode == null && !reply.notImplemented);
        return reply;
    }

    private static void pass(long millis) {
        // idleFor moves the simulated clock forward and runs every main-looper task due in that
        // span; pass(1000) reaches the end of a one-second sound.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static boolean playing(MediaPlayer player) {
        // A null player counts as not playing, so bowl() can be passed straight in when no strike
        // is active.
        return player != null && shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED;
    }

    private MediaPlayer bowl() {
        // Returns any active strike player, or null when none; the tests keep at most one strike
        // active, so this is the current one.
        return activity.activePlayers.isEmpty() ? null : activity.activePlayers.keySet().iterator().next();
    }

    @Test
    public void bowlStrikePlaysFromTheBundleAndStops() {
        audio("playBowlStrike", "{\"assetPath\":\"audio/bowl.mp3\"}");
        MediaPlayer first = bowl();
        assertTrue(playing(first));
        // One simulated second is the full sound length, so the strike completes here.
        pass(1000);
        // Finished strikes are released.
        assertNull(bowl());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());

        audio("playBowlStrike", "{\"assetPath\":\"audio/bowl.mp3\"}");
        MediaPlayer second = bowl();
        assertTrue(playing(second));
        audio("stopBowlStrike", null);
        assertNull(bowl());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
    }

    @Test
    public void meditationMusicPlaysAtFullVolumeAndStops() {
        audio("startMeditationMusic", "{\"tracks\":[{\"assetPath\":\"audio/music.mp3\"}],\"gapSeconds\":0}");
        MediaPlayer music = activity.mediaPlayer;
        assertTrue(playing(music));
        // Nothing asks for the quiet volume, so music plays at the full 0.72.
        assertEquals(0.72f, shadowOf(music).getLeftVolume(), 0.001f);
        assertEquals(0.72f, shadowOf(music).getRightVolume(), 0.001f);

        audio("stopMeditationMusic", null);
        assertNull(activity.mediaPlayer);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
        // Five more seconds pass to show that no gap timer brings the stopped music back.
        pass(5000);
        assertNull(activity.mediaPlayer);
    }

    @Test
    public void entryAudioPlaysTheBowlBeforeTheMusic() {
        audio("startMeditationMusic", "{\"tracks\":[{\"assetPath\":\"audio/music.mp3\"}]}");
        // The player from before the entry audio is kept to check that playEntryAudio ends it.
        MediaPlayer earlier = activity.mediaPlayer;
        audio("playEntryAudio", "{\"entryBowlEnabled\":true,\"musicEnabled\":true,"
                + "\"bowlAssetPath\":\"audio/bowl.mp3\",\"tracks\":[{\"assetPath\":\"audio/music.mp3\"}]}");
        // Earlier music is stopped; the bowl sounds alone.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(earlier).getState());
        assertTrue(playing(bowl()));
        assertNull(activity.mediaPlayer);
        // The one-second bowl completes, which is what starts the music.
        pass(1000);
        assertNull(bowl());
        assertTrue(playing(activity.mediaPlayer));

        // Stopping the strike completes it, so the music follows at once.
        audio("playEntryAudio", "{\"entryBowlEnabled\":true,\"musicEnabled\":true,"
                + "\"bowlAssetPath\":\"audio/bowl.mp3\",\"tracks\":[{\"assetPath\":\"audio/music.mp3\"}]}");
        audio("stopBowlStrike", null);
        assertNull(bowl());
        assertTrue(playing(activity.mediaPlayer));

        // Without the bowl the music starts at once; without music the bowl plays alone.
        audio("playEntryAudio", "{\"musicEnabled\":true,\"tracks\":[{\"assetPath\":\"audio/music.mp3\"}]}");
        assertNull(bowl());
        assertTrue(playing(activity.mediaPlayer));
        audio("playEntryAudio", "{\"entryBowlEnabled\":true,\"bowlAssetPath\":\"audio/bowl.mp3\"}");
        assertTrue(playing(bowl()));
        pass(1000);
        // With musicEnabled absent, the bowl's completion leaves mediaPlayer null.
        assertNull(activity.mediaPlayer);
    }

    @Test
    public void reminderFiresAsANotificationAndCancels() {
        // One minute ahead, so the alarm is scheduled in the future.
        long fireAt = System.currentTimeMillis() + 60_000;
        audio("schedulePracticeTimerReminder",
                "{\"identifier\":\"sit-1\",\"fireAtMillis\":" + fireAt + ",\"title\":\"Sit\",\"body\":\"Time to sit\"}");
        // The notification permission is asked for with request 4001.
        assertEquals(4001, shadowOf(activity).getLastRequestedPermission().requestCode);
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The wake-up alarm is set for exactly the given fireAtMillis, not a time derived from it.
        assertEquals(fireAt, alarm.triggerAtTime);

        // The alarm clock fires the intent, and the receiver posts the reminder on its own channel.
        alarms.fireAlarm(alarm);
        // pass(0) runs the broadcast delivery queued on the main looper without moving the clock.
        pass(0);
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        // The notification is looked up by the reminder identifier as tag and id 0.
        Notification posted = shadowOf(notifications).getNotification("sit-1", 0);
        assertEquals("Sit", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Time to sit", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("dune_reminders", posted.getChannelId());
        assertTrue(notifications.getNotificationChannel("dune_reminders") != null);

        audio("scheduleIncenseTimerReminder", "{\"identifier\":\"incense\",\"fireAtMillis\":" + fireAt + "}");
        // Only the incense alarm is counted; the practice alarm has already fired and is no longer
        // among the scheduled ones.
        assertEquals(1, alarms.getScheduledAlarms().size());
        // cancelPracticeTimerReminder cancels by identifier, so it also removes the incense
        // reminder.
        audio("cancelPracticeTimerReminder", "{\"identifier\":\"incense\"}");
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void cancellingAnUnknownReminderSucceeds() {
        // An identifier never scheduled, an empty one and no arguments at all are each answered
        // without error.
        audio("cancelPracticeTimerReminder", "{\"identifier\":\"never-scheduled\"}");
        audio("cancelPracticeTimerReminder", "{\"identifier\":\"\"}");
        audio("cancelPracticeTimerReminder", null);
    }

    @Test
    public void tracksAdvanceAndTheGapFollowsTheLast() throws Exception {
        // The files are never created; the shadow player takes the path and the media provider
        // gives it a one-second duration.
        File a = new File(activity.getFilesDir(), "a.mp3");
        File b = new File(activity.getFilesDir(), "b.mp3");
        audio("startMeditationMusic", "{\"gapSeconds\":1.5,\"tracks\":[{\"customPath\":\"" + a
                + "\"},{\"customPath\":\"" + b + "\"}]}");
        assertEquals(DataSource.toDataSource(a.getPath()), shadowOf(activity.mediaPlayer).getDataSource());
        // The next track follows at once.
        pass(1000);
        assertTrue(playing(activity.mediaPlayer));
        assertEquals(DataSource.toDataSource(b.getPath()), shadowOf(activity.mediaPlayer).getDataSource());
        // After the last one the list waits the gap (1.5 s), then starts over.
        pass(1000 + 1499);
        assertFalse(playing(activity.mediaPlayer));
        pass(1);
        assertTrue(playing(activity.mediaPlayer));
        assertEquals(DataSource.toDataSource(a.getPath()), shadowOf(activity.mediaPlayer).getDataSource());

        // Tracks set while a gap is pending play on when that gap would have ended.
        pass(2000 + 1000);
        audio("startMeditationMusic", "{\"tracks\":[{\"customPath\":\"" + b + "\"}]}");
        MediaPlayer fresh = activity.mediaPlayer;
        // 500 ms is when the old gap timer was due; the same new player is still playing
        // afterwards, so that timer neither replaced nor stopped it.
        pass(500);
        assertSame(fresh, activity.mediaPlayer);
        assertTrue(playing(fresh));
    }

    @Test
    public void gapDefaultsToFiveMinutesAndClampsAtZero() {
        String track = "\"tracks\":[{\"assetPath\":\"audio/music.mp3\"}]";
        audio("startMeditationMusic", "{" + track + "}");
        MediaPlayer first = activity.mediaPlayer;
        // The 1000 ms track plus 299999 ms is one millisecond short of the 300000 ms default gap,
        // so the finished first player is still current and stopped.
        pass(1000 + 299_999);
        assertSame(first, activity.mediaPlayer);
        assertFalse(playing(first));
        pass(1);
        assertNotSame(first, activity.mediaPlayer);
        assertTrue(playing(activity.mediaPlayer));

        // A negative gap clamps to none: the music restarts straight after the end.
        audio("startMeditationMusic", "{\"gapSeconds\":-4," + track + "}");
        // trackGapMillis is read directly to show -4 seconds became 0 and not a negative delay.
        assertEquals(0, activity.trackGapMillis);
        MediaPlayer again = activity.mediaPlayer;
        // One second ends the track, and with no gap a new player is already playing.
        pass(1000);
        assertNotSame(again, activity.mediaPlayer);
        assertTrue(playing(activity.mediaPlayer));
    }

    @Test
    public void mutedOrMissingSoundCompletesAtOnceAndMutedMusicWaits() {
        // A bowl missing from the bundle completes at once: the music follows straight away.
        audio("playEntryAudio", "{\"entryBowlEnabled\":true,\"musicEnabled\":true,"
                + "\"bowlAssetPath\":\"audio/none.mp3\",\"tracks\":[{\"assetPath\":\"audio/music.mp3\"}]}");
        // A missing asset leaves no strike player behind.
        assertNull(bowl());
        assertTrue(playing(activity.mediaPlayer));

        // Voice playback mutes the ambient sound while it speaks.
        Map<String, Object> speech = new HashMap<>();
        speech.put("owner", "guide");
        speech.put("id", "line-1");
        speech.put("audio", new byte[64]);
        // Voice playback is started on another channel; only the absence of an error code is
        // checked.
        assertNull(dart.call("chan-voice", "playAudio", speech).errorCode);

        audio("playEntryAudio", "{\"entryBowlEnabled\":true,\"musicEnabled\":true,"
                + "\"bowlAssetPath\":\"audio/bowl.mp3\",\"tracks\":[{\"assetPath\":\"audio/music.mp3\"}]}");
        // The muted bowl completes at once, so the music is set up, but it waits unstarted.
        assertNull(bowl());
        MediaPlayer music = activity.mediaPlayer;
        // PREPARED rather than STARTED: the player is ready but held back while voice plays.
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(music).getState());

        // When the voice stops, the music starts.
        Map<String, Object> stop = new HashMap<>();
        stop.put("owner", "guide");
        // stopAll for the same owner ends the voice, and the waiting music player starts without a
        // new audio call.
        assertNull(dart.call("chan-voice", "stopAll", stop).errorCode);
        assertTrue(playing(music));
    }
}
