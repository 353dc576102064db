/*
 * Exercises the teaching-audio channel end to end under Robolectric: each test sends method calls
 * through DartSide and reads the reply or the "status" and "practiceStatus" maps. Microphone
 * output is simulated by writing bytes to the recorder's output path and registering the same
 * bytes as an AAC track, so a reported sha256 can be compared with what was "spoken".
 * RecorderState is static and shared, so it is reset before each test and is also written directly
 * to imitate a process restart. Work that no call waits for is drained through
 * RecorderState.executor and then the main looper. Services start from the intent the app queued,
 * as the system would start them.
 */
package app.bridge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaFormat;
import android.media.PlaybackParams;
import android.media.session.MediaSession;
import app.jalsario.lama_virtual_altar.DartSide;
import app.jalsario.lama_virtual_altar.DuneStudyPlaybackService;
import app.jalsario.lama_virtual_altar.DuneTeachingRecordingService;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Teaching audio on app.example.dune/teaching-audio, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TeachingAudioTest.DevicePlayer.class)
public class TeachingAudioTest {
    /** A device's player keeps its playback params; Robolectric's answers null. */
    @Implements(android.media.MediaPlayer.class)
    public static class DevicePlayer extends ShadowMediaPlayer {
        /**
         * Starts as a default PlaybackParams, so a speed read before any set still returns an
         * object instead of null.
         */
        private PlaybackParams params = new PlaybackParams();

        @Implementation
        protected PlaybackParams getPlaybackParams() {
            return params;
        }

        @Implementation
        protected void setPlaybackParams(PlaybackParams value) {
            params = value;
        }
    }

    /**
     * Rebuilt before every test; draftAndPracticeRunSurviveARestartOfTheApp also replaces it
     * mid-test to act as a fresh process.
     */
    private DartSide dart;
    private Application app;

    @Before
    public void launch() {
        dart = new DartSide();
        app = RuntimeEnvironment.getApplication();
        // RecorderState is static: what an earlier test in this JVM left is dropped first.
        RecorderState.practiceState = null;
        RecorderState.practiceTracking = false;
        // Also ends any recording an earlier test left open, so each test starts from an idle
        // recorder.
        RecorderState.endRecording(true);
    }

    private DartSide.Reply call(String method, String json) {
        // Every single quote becomes a double quote, so test JSON can sit inside Java strings
        // without escapes; a null json sends null arguments.
        return dart.call("teaching-audio", method, json == null ? null : DartSide.json(json.replace('\'', '"')));
    }

    private Object status(String key) {
        // Issues a fresh status call on every read, so each value reflects the state after all
        // preceding calls.
        return ((Map<?, ?>) call("status", null).value).get(key);
    }

    private Object practice(String key) {
        return ((Map<?, ?>) call("practiceStatus", null).value).get(key);
    }

    private static File pathOf(DartSide.Reply recording) {
        // Reads the "path" entry of a reply whose value is a recording map, such as stopRecording
        // or recoverRecording.
        return new File((String) ((Map<?, ?>) recording.value).get("path"));
    }

    private void grant() {
        // Grants both permissions on the application shadow, so later permission checks pass
        // without a request dialog.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS);
    }

    private static MediaFormat aac() {
        // Mono, 44100 Hz AAC; used both as the spoken segment's track and as the track of every
        // test audio file.
        return MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1);
    }

    /** The microphone writes the open segment, and the device's extractor reads its AAC track. */
    private byte[] speak(String text) throws Exception {
        byte[] bytes = text.getBytes("UTF-8");
        // Requires a recording in progress: RecorderState.recorder must exist for its shadow to
        // report where the segment is written.
        String path = shadowOf(RecorderState.recorder).getOutputPath();
        Files.write(new File(path).toPath(), bytes);
        // The track's sample data equals the file's bytes, so whatever reads tracks out of the
        // segment sees exactly the returned bytes.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), aac(), bytes);
        return bytes;
    }

    private static String sha256(byte[] bytes) throws Exception {
        // Signum 1 keeps a digest with its top bit set positive, and %064x pads leading zeros so
        // every hash is 64 hex digits.
        return String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(bytes)));
    }

    /** Waits for a merge nobody's call waits for, and runs its posted reply. */
    private static void awaitMerge() throws Exception {
        // Blocks until an empty task has run on the recorder's executor, up to 5 seconds before a
        // TimeoutException; the merge queued earlier is expected to be done by then, and idling
        // the main looper delivers whatever it posted.
        RecorderState.executor.submit(() -> { }).get(5, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
    }

    /** The system starts a service the app asked for. */
    private <T extends Service> T startService(Class<T> type, Intent intent) {
        // Creates the service with the given intent and delivers one start command with flags 0
        // and start id 1, returning the live instance.
        return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
    }

    /** A file the device's player, retriever and extractor know as AAC audio. */
    private File audioFile(String name, int durationMillis) throws Exception {
        File file = new File(app.getFilesDir(), name);
        // Three known bytes, so an inspection can be checked against a byteLength of 3 and the
        // hash of {1, 2, 3}.
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        DataSource source = DataSource.toDataSource(file.getAbsolutePath());
        // The player, the metadata retriever and the extractor are each told about the file
        // separately, because each looks its source up on its own.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(durationMillis, 0));
        ShadowMediaMetadataRetriever.addMetadata(source, 9, String.valueOf(durationMillis));
        ShadowMediaExtractor.addTrack(source, aac(), new byte[3]);
        return file;
    }

    private void loseFocus(int change) {
        AudioManager audio = app.getSystemService(AudioManager.class);
        // Calls the listener of the app's last focus request directly, as the system does when
        // another app takes the focus.
        shadowOf(audio).getLastAudioFocusRequest().audioFocusRequest.getOnAudioFocusChangeListener().onAudioFocusChange(change);
    }

    private static void idle(long seconds) {
        // Advances the main looper's clock by whole seconds, running every timer that falls due on
        // the way.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    @Test
    public void recordsAfterThePermissionGrantAndStopsIntoOneFile() throws Exception {
        DartSide.Reply start = call("startRecording", "{'namespace':'Morning talk/1','maximumMinutes':60}");
        // The reply stays open while the permission request is outstanding; 3003 is the request
        // code the app uses for it.
        assertFalse(start.answered);
        assertEquals(3003, shadowOf(dart.activity).getLastRequestedPermission().requestCode);
        grant();
        // Delivering the result with the grant in place lets the waiting start continue; idling
        // the looper then answers the pending reply.
        dart.activity.onRequestPermissionsResult(3003, new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {0});
        ShadowLooper.idleMainLooper();
        assertTrue(start.answered);
        assertNull(start.errorCode);
        // The recording service is started with the intent the app queued, and its foreground
        // notification carries the title and a Stop action.
        Service service = startService(DuneTeachingRecordingService.class, shadowOf(app).getNextStartedService());
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals("Recording teaching", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Stop", shown.actions[0].title);

        byte[] bytes = speak("first words");
        call("pauseRecording", null);
        assertEquals("paused", status("recordingState"));
        call("resumeRecording", null);
        DartSide.Reply stop = call("stopRecording", null);
        Map<?, ?> recording = (Map<?, ?>) stop.value;
        // "Morning talk/1" is stored under "Morning_talk_1": the space and the slash each become
        // an underscore, keeping the namespace one folder deep.
        assertEquals(new File(app.getFilesDir(), "DuneTeachings/Morning_talk_1"), pathOf(stop).getParentFile());
        // "first words" is 11 UTF-8 bytes; a pause and resume before stopping still leave one file
        // with exactly those bytes.
        assertEquals((long) bytes.length, recording.get("byteLength"));
        assertEquals(sha256(bytes), recording.get("sha256"));
        assertEquals(60, recording.get("maximumMinutes"));
        assertEquals(1, recording.get("durationSeconds"));
    }

    @Test
    public void draftIsRecoveredCommittedOrDiscarded() throws Exception {
        grant();
        call("startRecording", null);
        speak("draft");
        // The notification's stop button: the system starts the service with its intent.
        startService(DuneTeachingRecordingService.class, new Intent(app, DuneTeachingRecordingService.class).setAction("dune.recording.stop"));
        awaitMerge();
        assertEquals("recoverable", status("recordingState"));
        DartSide.Reply recovered = call("recoverRecording", null);
        // After a recovery, stopRecording returns the same recording map again instead of failing.
        assertEquals(recovered.value, call("stopRecording", null).value);
        call("commitRecording", null);
        assertEquals("idle", status("recordingState"));
        assertTrue(pathOf(recovered).isFile());
        // Committing keeps the file but clears the draft, so a second recovery has nothing to
        // return.
        assertEquals("NO_DRAFT", call("recoverRecording", null).errorCode);

        call("startRecording", null);
        speak("discard me");
        // Read before discarding, since the discard is expected to delete this folder together
        // with the stopped file.
        File draft = RecorderState.draftDirectory;
        File dropped = pathOf(call("stopRecording", null));
        call("discardRecording", null);
        assertFalse(dropped.exists());
        assertFalse(draft.exists());
        assertEquals("idle", status("recordingState"));
    }

    @Test
    public void draftAndPracticeRunSurviveARestartOfTheApp() throws Exception {
        grant();
        call("startRecording", null);
        byte[] bytes = speak("kept");
        startService(DuneTeachingRecordingService.class, new Intent(app, DuneTeachingRecordingService.class).setAction("dune.recording.stop"));
        awaitMerge();
        // A one-loop run over a 3 s clip; idling 4 s lets it finish so the completed run is saved
        // before the simulated restart.
        call("playPractice", "{'runId':'r1','loops':1,'path':'" + audioFile("talk.m4a", 3000) + "'}");
        idle(4);
        assertEquals("completed", practice("state"));
        // A new process: RecorderState's memory is empty, its preferences are on disk.
        RecorderState.recordingState = "idle";
        RecorderState.segmentFiles.clear();
        RecorderState.finalRecording = null;
        RecorderState.practiceState = null;
        dart = new DartSide();

        // Recovery state and the practice run come back from what RecorderState persisted, not
        // from the fields cleared above.
        assertEquals("recoverable", status("recordingState"));
        Map<?, ?> recovered = (Map<?, ?>) call("recoverRecording", null).value;
        // The recovered file's own hash matches the reported one, and both match the bytes spoken
        // before the restart.
        assertEquals(sha256(Files.readAllBytes(new File((String) recovered.get("path")).toPath())), recovered.get("sha256"));
        assertEquals(sha256(bytes), recovered.get("sha256"));
        assertEquals("r1", practice("runId"));
        String run = "{'runId':'r2','loops':1,'path':'" + audioFile("talk.m4a", 3000) + "'}";
        // A new run is refused while the restored run r1 is still unacknowledged; acknowledging r1
        // lets r2 start.
        assertEquals("TEACHING_AUDIO_ERROR", call("playPractice", run).errorCode);
        call("acknowledgePractice", "{'runId':'r1'}");
        assertNull(call("playPractice", run).errorCode);
    }

    @Test
    public void studyPlaybackNotificationSessionAndPlaylist() throws Exception {
        File first = audioFile("a.m4a", 3000);
        audioFile("b.m4a", 5000);
        // Three paths: an absolute file, an "@appdata/" path resolved inside the files folder, and
        // a path with no file behind it, which is left out, so the playlist counts 2.
        call("playPlaylist", "{'paths':['" + first + "','@appdata/b.m4a','/nowhere.m4a'],'loop':false,'speed':1.5}");
        assertEquals("playing", status("playbackState"));
        assertEquals(2, status("playbackPlaylistCount"));
        assertEquals(1.5, status("playbackSpeed"));

        // The playback service started by the app shows a Pause action while playing.
        DuneStudyPlaybackService service = startService(DuneStudyPlaybackService.class, shadowOf(app).getNextStartedService());
        assertEquals("Pause", shadowOf(service).getLastForegroundNotification().actions[0].title);
        // A media button: the system calls the session's callback.
        Object handler = ReflectionHelpers.getField(service.mediaSession, "mCallback");
        ((MediaSession.Callback) ReflectionHelpers.getField(handler, "mCallback")).onPause();
        assertEquals("paused", status("playbackState"));
        Notification.Action toggle = shadowOf(service).getLastForegroundNotification().actions[0];
        assertEquals("Play", toggle.title);
        // Firing the toggle's saved intent into onStartCommand does what a tap on the notification
        // does, and playback resumes.
        service.onStartCommand(shadowOf(toggle.actionIntent).getSavedIntent(), 0, 2);
        assertEquals("playing", status("playbackState"));

        // 4 s outlasts the 3 s first clip, so the playlist advances to index 1.
        idle(4);
        assertEquals(1, status("playbackPlaylistIndex"));
        // Drains the record of earlier service stops, so the check below sees only the stop that
        // follows the end of the playlist.
        while (shadowOf(app).getNextStoppedService() != null) { }
        // 6 s outlasts the 5 s second clip; with loop false the playlist then ends, is emptied and
        // the service is stopped.
        idle(6);
        assertEquals("completed", status("playbackState"));
        assertEquals(0, status("playbackPlaylistCount"));
        assertEquals(DuneStudyPlaybackService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void practiceRunCountsItsLoops() throws Exception {
        // Two loops of a 3 s clip: after 4 s one completion is recorded, after 8 s the run is
        // completed with two timestamps.
        call("playPractice", "{'runId':'r1','loops':2,'path':'" + audioFile("talk.m4a", 3000) + "'}");
        assertEquals("playing", practice("state"));
        idle(4);
        assertEquals(1, ((List<?>) practice("completedAt")).size());
        idle(4);
        assertEquals("completed", practice("state"));
        assertEquals(2, ((List<?>) practice("completedAt")).size());
        assertEquals("completed", status("playbackState"));
        call("acknowledgePractice", "{'runId':'r1'}");
        // Acknowledging the finished run removes it, leaving an empty practice status.
        assertTrue(((Map<?, ?>) call("practiceStatus", null).value).isEmpty());
    }

    @Test
    public void inspectsAndDeletesAudio() throws Exception {
        // 61900 ms is reported as 61 seconds, dropping the fraction.
        File file = audioFile("chant.m4a", 61900);
        Map<?, ?> info = (Map<?, ?>) call("inspectAudio", "{'path':'@appdata/chant.m4a'}").value;
        assertEquals(61, info.get("durationSeconds"));
        assertEquals(3L, info.get("byteLength"));
        assertEquals(sha256(new byte[] {1, 2, 3}), info.get("sha256"));
        // An absolute path works as well as an "@appdata/" one when it lies inside the files
        // folder.
        assertNull(call("deleteFile", "{'path':'" + file + "'}").errorCode);
        assertFalse(file.exists());
    }

    @Test
    public void recordingLimitsNamespacesAndErrors() throws Exception {
        // Before any recording, each call fails with its own code.
        assertEquals("NOT_RECORDING", call("stopRecording", null).errorCode);
        assertEquals("NO_DRAFT", call("recoverRecording", null).errorCode);
        assertEquals("TEACHING_AUDIO_ERROR", call("pauseRecording", null).errorCode);
        grant();
        // maximumMinutes 45 is reported as 30, while 60 and 120 in other tests are kept as given.
        call("startRecording", "{'namespace':'../x','maximumMinutes':45}");
        assertEquals(30, status("maximumMinutes"));
        // A second start while one recording is open is refused.
        assertEquals("TEACHING_AUDIO_ERROR", call("startRecording", null).errorCode);
        speak("x");
        // "../x" becomes "___x": each dot and the slash turn into underscores, so the folder stays
        // under DuneTeachings.
        assertEquals(new File(app.getFilesDir(), "DuneTeachings/___x"), pathOf(call("stopRecording", null)).getParentFile());

        // An empty namespace falls back to "default"; nothing is spoken, so stopping yields
        // EMPTY_RECORDING.
        call("startRecording", "{'namespace':'','maximumMinutes':120}");
        assertEquals(120, status("maximumMinutes"));
        assertEquals("EMPTY_RECORDING", call("stopRecording", null).errorCode);
        assertEquals("default", RecorderState.namespace);
    }

    @Test
    public void tickerRollsSegmentsPausesOnFocusLossAndStopsAtTheLimit() throws Exception {
        grant();
        call("startRecording", null);
        ByteArrayOutputStream spoken = new ByteArrayOutputStream();
        spoken.write(speak("one "));
        // 601 s passes the segment length, so "two " is written into a new segment.
        idle(601);
        spoken.write(speak("two "));
        loseFocus(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        // While paused by a transient focus loss the 100 s are not counted: elapsed time stays at
        // 601.
        idle(100);
        assertEquals("paused", status("recordingState"));
        assertEquals(true, status("interrupted"));
        assertEquals(601, status("elapsedSeconds"));
        call("resumeRecording", null);
        idle(600);
        spoken.write(speak("three"));
        // 601 + 600 + 600 = 1801 s would pass the 30-minute limit, so the ticker stops at 1800 s
        // and leaves a recoverable draft.
        idle(600);
        awaitMerge();
        assertEquals("recoverable", status("recordingState"));
        assertEquals(1800, status("elapsedSeconds"));
        // The merged draft's hash equals "one two three" in order, proving the three segments were
        // joined in recording order.
        assertEquals(sha256(spoken.toByteArray()), ((Map<?, ?>) call("recoverRecording", null).value).get("sha256"));
    }

    @Test
    public void playbackClampsSeekAndSpeedAndKeepsPlayingOnABadRequest() throws Exception {
        // Speed 9 is reduced to 2.0, and the start position of 20 s is kept within the 300 s clip.
        call("play", "{'path':'" + audioFile("talk.m4a", 300000) + "','positionSeconds':20,'speed':9}");
        assertEquals(2.0, status("playbackSpeed"));
        assertEquals(20, status("playbackPositionSeconds"));
        call("pausePlayback", null);
        // Seeks are clamped to the clip: 600 becomes 300 and -5 becomes 0; speed 0.1 is raised to
        // 0.5.
        call("seekPlayback", "{'positionSeconds':600}");
        assertEquals(300, status("playbackPositionSeconds"));
        call("seekPlayback", "{'positionSeconds':-5}");
        assertEquals(0, status("playbackPositionSeconds"));
        call("setPlaybackSpeed", "{'speed':0.1}");
        assertEquals(0.5, status("playbackSpeed"));
        call("resumePlayback", null);
        // A play request for a path with no file fails while the current playback keeps playing.
        assertEquals("TEACHING_AUDIO_ERROR", call("play", "{'path':'/missing.m4a'}").errorCode);
        assertEquals("playing", status("playbackState"));

        // A gate's snapshot pauses the playing player, and its task resumes that same player only.
        PlayerResumeTask snapshot = RecorderState.pauseIfPlaying();
        assertEquals("paused", status("playbackState"));
        snapshot.invoke();
        assertEquals("playing", status("playbackState"));
        // After a lasting focus loss playback is paused, so a new snapshot captures nothing and
        // its task resumes nothing.
        loseFocus(AudioManager.AUDIOFOCUS_LOSS);
        RecorderState.pauseIfPlaying().invoke();
        assertEquals("paused", status("playbackState"));
    }

    @Test
    public void practiceRunsOneAtATimeWithinTheirLoopLimits() throws Exception {
        // A template for runId and loop count; each run starts at 30 s of a 300 s clip.
        String run = "{'runId':'%s','loops':%d,'positionSeconds':30,'path':'" + audioFile("talk.m4a", 300000) + "'}";
        // Loops 0 and 1081 and a blank runId are refused, while 1080 loops is accepted.
        assertEquals("TEACHING_AUDIO_ERROR", call("playPractice", String.format(run, "r0", 0)).errorCode);
        assertEquals("TEACHING_AUDIO_ERROR", call("playPractice", String.format(run, "r0", 1081)).errorCode);
        assertEquals("TEACHING_AUDIO_ERROR", call("playPractice", String.format(run, " ", 1)).errorCode);
        assertNull(call("playPractice", String.format(run, "r1", 1080)).errorCode);
        // A run plays from its position at normal speed; seek and speed are ignored.
        call("seekPlayback", "{'positionSeconds':100}");
        call("setPlaybackSpeed", "{'speed':2}");
        assertEquals(30, status("playbackPositionSeconds"));
        assertEquals(1.0, status("playbackSpeed"));
        call("acknowledgePractice", "{'runId':'r1'}");
        // Acknowledging r1 while it still plays does not free the slot: r2 is refused.
        assertEquals("TEACHING_AUDIO_ERROR", call("playPractice", String.format(run, "r2", 1)).errorCode);

        call("stopPlayback", null);
        // Stopping playback ends the run as stopped and keeps its position of 30 s.
        assertEquals("stopped", practice("state"));
        assertEquals(30, practice("positionSeconds"));
        // Acknowledging an id other than the current run leaves r1 in place; only acknowledging r1
        // lets r2 start.
        call("acknowledgePractice", "{'runId':'r2'}");
        assertEquals("r1", practice("runId"));
        call("acknowledgePractice", "{'runId':'r1'}");
        assertNull(call("playPractice", String.format(run, "r2", 1)).errorCode);
    }

    @Test
    public void inspectRefusesEmptyOrVideoFilesAndDeleteStaysInTheFilesFolder() throws Exception {
        File empty = new File(app.getFilesDir(), "empty.m4a");
        assertTrue(empty.createNewFile());
        // A zero-byte file is refused with this message.
        assertEquals("The audio file must be smaller than 250 MB.", call("inspectAudio", "{'path':'" + empty + "'}").errorMessage);
        File clip = audioFile("clip.mp4", 800);
        // 800 ms is reported as 1 second, so a sub-second clip is not reported as 0.
        assertEquals(1, ((Map<?, ?>) call("inspectAudio", "{'path':'" + clip + "'}").value).get("durationSeconds"));
        // Adding a video track to the same source makes the file refused as not audio-only.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(clip.getAbsolutePath()), MediaFormat.createVideoFormat("video/avc", 64, 64), new byte[1]);
        assertEquals("Select an audio-only file that can be played.", call("inspectAudio", "{'path':'" + clip + "'}").errorMessage);

        File outside = new File(app.getCacheDir(), "keep.m4a");
        Files.write(outside.toPath(), new byte[] {1});
        // A file in the cache folder survives both an absolute path and a "../" path out of the
        // files folder; the second call still returns no error.
        call("deleteFile", "{'path':'" + outside + "'}");
        assertNull(call("deleteFile", "{'path':'" + app.getFilesDir() + "/../cache/keep.m4a'}").errorCode);
        assertTrue(outside.exists());
    }
}
