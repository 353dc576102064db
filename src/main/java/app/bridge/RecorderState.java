/*
 * Holds the shared state and logic behind a Flutter method channel that records spoken audio in
 * segments that can be paused and resumed, joins those segments into one file, and plays single
 * files, playlists and tracked practice runs. onMethodCall dispatches each channel method to these
 * static helpers. Recording runs startRecording, startSegment, pauseRecording and resumeRecording,
 * then suspendRecording and finalizeRecording. Each recording step writes a draft to
 * SharedPreferences through saveDraft, and loadSavedState reads it back after a restart. Playback
 * runs through playFiles and startPlayerAt and is torn down by stopPlayback or finishPlayback. All
 * fields are static and read by the services and listeners, and context must be assigned before
 * any method runs.
 */
package app.bridge;

import androidx.core.content.ContextCompat;

import callbacks.DefaultListener;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.collections.MapsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import app.jalsario.lama_virtual_altar.DuneStudyPlaybackService;
import app.jalsario.lama_virtual_altar.DuneTeachingRecordingService;
import app.jalsario.lama_virtual_altar.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so the channel handler, the foreground services and the focus and
 * completion listeners all share one recorder, one player, one draft and one practice run.
 */
public final class RecorderState {
    public static Context context;
    /**
     * MediaRecorder for the live segment. It is null before the first segment and after
     * releaseRecorder.
     */
    public static MediaRecorder recorder;

    /**
     * Folder DuneTeachings/Drafts/<random UUID> under the app's files directory that holds this
     * session's segment files. It is null when no draft exists.
     */
    public static File draftDirectory;
    /**
     * Sanitized subfolder of DuneTeachings where finalizeRecording writes the joined recording.
     */
    public static String namespace = "default";
    /**
     * Takes the values "idle", "recording", "paused" and "recoverable" in this class. Several
     * checks treat "recording" and "paused" together as a live session.
     */
    public static String recordingState = "idle";
    /**
     * startRecording limits this to 30, 60 or 120. It is persisted in the draft and reported by
     * status.
     */
    public static int maximumMinutes = 30;
    /**
     * Milliseconds of segments already closed by suspendRecording. status adds the live segment's
     * time to it.
     */
    public static long completedDurationMillis;
    /**
     * elapsedRealtime when the current segment started. Zero means no live segment, and then
     * elapsedRecordingMillis returns 0.
     */
    public static long segmentStartMillis;
    /**
     * elapsedRealtime at the moment of the last pause, or zero when not paused.
     */
    public static long pausedAtMillis;
    /**
     * Total paused time inside the current segment only. It is reset for every new segment.
     */
    public static long pausedTotalMillis;
    public static boolean interrupted;
    /**
     * A Map with at least a "path" entry for the joined file, as endRecording reads it. When it is
     * non-null, status reports "recoverable" and stopRecording returns it.
     */
    public static Object finalRecording;
    /**
     * Segment Files in recording order. Its size also numbers the next segment file name.
     */
    public static final ArrayList segmentFiles = new ArrayList();

    public static MediaPlayer playbackPlayer;
    /**
     * Takes "idle", "playing", "paused" or "completed".
     */
    public static String playbackState = "idle";
    /**
     * Kept within 0.5 to 2.0 by playFiles and setPlaybackSpeed, except during practice, where it
     * is forced to 1.0.
     */
    public static float playbackSpeed = 1.0f;
    /**
     * Index into playlist of the file the player has open. It is reset to 0 whenever the playlist
     * is replaced or cleared.
     */
    public static int playlistIndex;
    public static boolean loopPlaylist;
    /**
     * True only while a practice run's playback is live. It blocks seeking and speed changes and
     * makes practiceStatus refresh from the player.
     */
    public static boolean practiceTracking;
    /**
     * JSON of the current practice run with runId, targetLoops, completedAt, state and
     * positionSeconds. While it is non-null, playPractice refuses a new run until
     * acknowledgePractice clears it.
     */
    public static JSONObject practiceState;
    /**
     * Files that exist on disk, built by playFiles. It is emptied on stop or finish.
     */
    public static List playlist = CollectionsKt.emptyList();
    /**
     * When null, both requestAudioFocus and abandonAudioFocus return without doing anything.
     */
    public static AudioManager audioManager;
    /**
     * Kept so that abandonAudioFocus on API 26 and later can pass back the same request object it
     * registered.
     */
    public static AudioFocusRequest audioFocusRequest;

    /**
     * progressTicker is posted here. Callers remove it before posting so that only one copy is
     * queued.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread, so finalization tasks run one at a time in the order they were submitted.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static final AudioFocusListener audioFocusListener = new AudioFocusListener(0);
    public static final RecordingTicker progressTicker = new RecordingTicker(0);
    /**
     * Invoked once at the start of every recording session, before playback is stopped.
     */
    public static Function0 sessionHook = new DefaultCallback(0);
    /**
     * Receives TRUE just before a player starts or resumes, and FALSE on pause, stop and finish.
     */
    public static Function1 playbackStateListener = new DefaultListener(3);

    /**
     * Refuses a live session, then stops playback and clears the previous in-memory draft without
     * deleting its files. It sanitizes the namespace and picks the time limit, creates a fresh
     * draft folder, starts the recording service, takes audio focus and opens the first segment.
     * On success it saves the draft, starts the ticker and answers the result at once.
     */
    public static void startRecording(String requestedNamespace, int requestedMinutes, MethodChannel.Result result) {
        if (Objects.equals(recordingState, "recording") || Objects.equals(recordingState, "paused")) {
            throw new IllegalArgumentException("A recording is already active.");
        }
        sessionHook.invoke();
        stopPlayback();
        clearDraft(false);
        // Each character outside letters, digits, underscore and hyphen becomes an underscore, so
        // "My Talk!" becomes "My_Talk_". The result is then cut to 100 characters.
        String sanitized = Pattern.compile("[^A-Za-z0-9_-]").matcher(requestedNamespace).replaceAll("_");
        String truncated = StringsKt.take(sanitized, 100);
        namespace = StringsKt.isBlank(truncated) ? "default" : truncated;
        Integer allowedMinutes = requestedMinutes;
        // Only the three listed limits are accepted. Any other value, for example 45, falls back
        // to 30.
        if (!CollectionsKt.listOf(new Integer[]{30, 60, 120}).contains(requestedMinutes)) {
            allowedMinutes = null;
        }
        maximumMinutes = allowedMinutes != null ? allowedMinutes.intValue() : 30;
        completedDurationMillis = 0L;
        pausedTotalMillis = 0L;
        interrupted = false;
        finalRecording = null;
        // A new UUID folder per session, so segment names from an older draft cannot collide with
        // new ones.
        File teachingsDirectory = new File(context.getFilesDir(), "DuneTeachings");
        teachingsDirectory.mkdirs();
        StringBuilder sb = new StringBuilder("Drafts/");
        sb.append(UUID.randomUUID());
        File draftDir = new File(teachingsDirectory, sb.toString());
        draftDir.mkdirs();
        draftDirectory = draftDir;
        ContextCompat.startForegroundService(context, new Intent(context, DuneTeachingRecordingService.class));
        requestAudioFocus();
        // If the first segment fails, the service, recorder and focus are undone and the state is
        // saved as "recoverable" before rethrowing. onMethodCall then answers with
        // TEACHING_AUDIO_ERROR, and the result is never answered twice.
        try {
            startSegment();
        } catch (Exception e) {
            releaseRecorder();
            stopRecordingService();
            abandonAudioFocus();
            recordingState = "recoverable";
            saveDraft();
            throw e;
        }
        // The state becomes "recording" only after startSegment succeeded, so a failure never
        // leaves a live state with no recorder.
        recordingState = "recording";
        saveDraft();
        mainHandler.removeCallbacks(progressTicker);
        mainHandler.post(progressTicker);
        result.success(null);
    }

    /**
     * Opens a new MediaRecorder writing into draftDirectory, which must already be set. The file
     * name comes from the number of segments so far: with two earlier segments the next is
     * segment-002.m4a. Timing fields restart for each segment because earlier time already sits in
     * completedDurationMillis.
     */
    public static void startSegment() {
        try {
            File directory = draftDirectory;
            if (directory == null) {
                throw new IllegalArgumentException("Recording directory is unavailable.");
            }
            StringBuilder sb = new StringBuilder("segment-");
            sb.append(StringsKt.padStart(String.valueOf(segmentFiles.size()), 3, '0'));
            sb.append(".m4a");
            File segmentFile = new File(directory, sb.toString());
            MediaRecorder mediaRecorder;
            // The constructor that takes a Context exists only from API 31. Older versions use the
            // no-argument constructor.
            if (Build.VERSION.SDK_INT >= 31) {
                mediaRecorder = new MediaRecorder(context);
            } else {
                mediaRecorder = new MediaRecorder();
            }
            recorder = mediaRecorder;
            // MediaRecorder requires this order: source, then output format, then encoder and its
            // parameters, then the output file, then prepare before start. Reordering these calls
            // makes them throw.
            mediaRecorder.setAudioSource(1);
            mediaRecorder.setOutputFormat(2);
            mediaRecorder.setAudioEncoder(3);
            mediaRecorder.setAudioChannels(1);
            mediaRecorder.setAudioSamplingRate(44100);
            mediaRecorder.setAudioEncodingBitRate(64000);
            mediaRecorder.setOutputFile(segmentFile.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
            // The file is listed only after start succeeds, so a segment that failed to start is
            // never saved in the draft or joined later.
            segmentFiles.add(segmentFile);
            segmentStartMillis = SystemClock.elapsedRealtime();
            pausedAtMillis = 0L;
            pausedTotalMillis = 0L;
            saveDraft();
        } catch (IOException e) {
            // prepare declares IOException, and it leaves here unchecked so that callers need no
            // throws clause.
            throw sneakyThrow(e);
        }
    }

    /**
     * Only valid while recording. The recorder pauses within the same segment file, and removing
     * the ticker stops progress updates while paused.
     */
    public static void pauseRecording() {
        if (!Objects.equals(recordingState, "recording")) {
            throw new IllegalArgumentException("No recording is active.");
        }
        MediaRecorder mediaRecorder = recorder;
        if (mediaRecorder != null) {
            mediaRecorder.pause();
        }
        pausedAtMillis = SystemClock.elapsedRealtime();
        recordingState = "paused";
        mainHandler.removeCallbacks(progressTicker);
        saveDraft();
    }

    /**
     * Adds the length of this pause to pausedTotalMillis. A pause from 10,000 to 25,000 ms of
     * elapsedRealtime adds 15,000 ms, which elapsedRecordingMillis then subtracts.
     */
    public static void resumeRecording() {
        if (!Objects.equals(recordingState, "paused")) {
            throw new IllegalArgumentException("The recording is not paused.");
        }
        MediaRecorder mediaRecorder = recorder;
        if (mediaRecorder != null) {
            mediaRecorder.resume();
        }
        if (pausedAtMillis > 0) {
            pausedTotalMillis = (SystemClock.elapsedRealtime() - pausedAtMillis) + pausedTotalMillis;
        }
        pausedAtMillis = 0L;
        recordingState = "recording";
        interrupted = false;
        saveDraft();
        mainHandler.post(progressTicker);
    }

    /**
     * Works from either "recording" or "paused". It adds the live segment's time to
     * completedDurationMillis before releaseRecorder zeroes segmentStartMillis. Reversing these
     * two steps would lose that segment's duration. The session then becomes "recoverable" and
     * stops holding the service and focus.
     */
    public static void suspendRecording() {
        mainHandler.removeCallbacks(progressTicker);
        completedDurationMillis = elapsedRecordingMillis() + completedDurationMillis;
        releaseRecorder();
        recordingState = "recoverable";
        stopRecordingService();
        abandonAudioFocus();
        saveDraft();
    }

    /**
     * Time recorded in the current segment: the end point minus the segment start minus paused
     * time. Example: start 1,000, now 61,000, paused 15,000 gives 45,000 ms. While paused, the end
     * point is pausedAtMillis, so the value stays frozen.
     */
    public static long elapsedRecordingMillis() {
        long realtime;
        if (segmentStartMillis == 0) {
            return 0L;
        }
        if (Objects.equals(recordingState, "paused") && pausedAtMillis > 0) {
            realtime = pausedAtMillis;
        } else {
            realtime = SystemClock.elapsedRealtime();
        }
        long elapsed = (realtime - segmentStartMillis) - pausedTotalMillis;
        // Clamped so that clock values that do not line up can never report negative time.
        if (elapsed < 0) {
            return 0L;
        }
        return elapsed;
    }

    /**
     * MediaRecorder.stop throws when, for example, almost nothing has been captured. Errors from
     * stop and reset are wrapped by createFailure and dropped, so release always runs. The timing
     * fields are zeroed so elapsedRecordingMillis returns 0 afterwards.
     */
    public static void releaseRecorder() {
        MediaRecorder mediaRecorder = recorder;
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (Throwable th) {
                ResultKt.createFailure(th);
            }
            try {
                mediaRecorder.reset();
            } catch (Throwable resetError) {
                ResultKt.createFailure(resetError);
            }
            mediaRecorder.release();
        }
        recorder = null;
        segmentStartMillis = 0L;
        pausedAtMillis = 0L;
        pausedTotalMillis = 0L;
    }

    /**
     * Ends a session for good. With false (commit), the joined file and the draft folder stay on
     * disk and only the saved draft is cleared. With true (discard), the joined file at
     * finalRecording's "path" and every draft folder are deleted too.
     */
    public static void endRecording(boolean discardFinalRecording) {
        mainHandler.removeCallbacks(progressTicker);
        releaseRecorder();
        stopRecordingService();
        stopPlayback();
        if (discardFinalRecording) {
            Object recording = finalRecording;
            String finalPath = null;
            Object path;
            if (recording != null) {
                path = ((Map) recording).get("path");
            } else {
                path = null;
            }
            // The path is read only when it really is a String, so a malformed map deletes
            // nothing.
            if (path instanceof String) {
                finalPath = (String) path;
            }
            if (finalPath != null) {
                new File(finalPath).delete();
            }
        }
        clearDraft(discardFinalRecording);
    }

    /**
     * With true, the segment folders are deleted first. The persisted draft key is always removed,
     * and every recording field returns to its idle default.
     */
    public static void clearDraft(boolean deleteSegments) {
        if (deleteSegments) {
            discardSegments();
        }
        context.getSharedPreferences("dune-teaching-audio", 0).edit().remove("draft-v1").apply();
        segmentFiles.clear();
        draftDirectory = null;
        completedDurationMillis = 0L;
        segmentStartMillis = 0L;
        pausedAtMillis = 0L;
        pausedTotalMillis = 0L;
        finalRecording = null;
        interrupted = false;
        recordingState = "idle";
    }

    /**
     * Deletes each distinct parent folder of the listed segments recursively, which removes the
     * whole draft folder and not only the listed files. distinct keeps one shared folder from
     * being deleted twice.
     */
    public static void discardSegments() {
        ArrayList parentDirectories = new ArrayList(CollectionsKt.collectionSizeOrDefault(segmentFiles, 10));
        for (Object segment : segmentFiles) {
            parentDirectories.add(((File) segment).getParentFile());
        }
        for (File directory : (List<File>) CollectionsKt.distinct(parentDirectories)) {
            if (directory != null) {
                FilesKt.deleteRecursively(directory);
            }
        }
        segmentFiles.clear();
        draftDirectory = null;
    }

    /**
     * Writes namespace, limit, closed duration, absolute segment paths, the interrupted flag and
     * finalRecording as JSON under "draft-v1". recordingState and segment timing are not stored,
     * so a restored draft comes back as "idle" with segments, which status reports as
     * "recoverable". apply writes to disk asynchronously.
     */
    public static void saveDraft() {
        try {
            JSONObject draft = new JSONObject();
            draft.put("namespace", namespace);
            draft.put("maximumMinutes", maximumMinutes);
            draft.put("completedDurationMillis", completedDurationMillis);
            ArrayList segmentPaths = new ArrayList(CollectionsKt.collectionSizeOrDefault(segmentFiles, 10));
            for (Object segment : segmentFiles) {
                segmentPaths.add(((File) segment).getAbsolutePath());
            }
            draft.put("segments", new JSONArray(segmentPaths));
            draft.put("interrupted", interrupted);
            Object recording = finalRecording;
            if (recording != null) {
                // The Map is converted through the JSONObject constructor, so its values must be
                // types that JSONObject can hold.
                draft.put("finalRecording", new JSONObject((Map) recording));
            }
            context.getSharedPreferences("dune-teaching-audio", 0).edit().putString("draft-v1", draft.toString()).apply();
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Reads back what saveDraft and persistPracticeState stored, as after a restart of the app's
     * process. The draft is loaded only while nothing is held in memory, so a recording kept by a
     * recreated activity is not lost, and the practice run only while practiceState is null.
     */
    public static void loadSavedState() {
        try {
            SharedPreferences preferences = context.getSharedPreferences("dune-teaching-audio", 0);
            String savedDraft = preferences.getString("draft-v1", null);
            // A saved draft is restored only when memory holds no session at all.
            if (savedDraft != null && Objects.equals(recordingState, "idle") && segmentFiles.isEmpty() && finalRecording == null) {
                JSONObject draft = new JSONObject(savedDraft);
                namespace = draft.optString("namespace", "default");
                maximumMinutes = draft.optInt("maximumMinutes", 30);
                // A missing duration key yields 0, and a missing "interrupted" key yields false.
                completedDurationMillis = draft.optLong("completedDurationMillis");
                interrupted = draft.optBoolean("interrupted");
                JSONArray segmentPaths = draft.optJSONArray("segments");
                // The loop condition also covers a draft saved without a "segments" array.
                for (int index = 0; segmentPaths != null && index < segmentPaths.length(); index++) {
                    segmentFiles.add(new File(segmentPaths.getString(index)));
                }
                JSONObject recording = draft.optJSONObject("finalRecording");
                if (recording != null) {
                    // Converted back to a Map, because endRecording and saveDraft cast
                    // finalRecording to Map.
                    finalRecording = MainActivity.Companion.jsonObjectToMap(recording);
                }
            }
            // A practice run restored here leaves practiceTracking false. practiceStatus then
            // returns it as stored, and acknowledgePractice can clear it.
            String savedPractice = preferences.getString("study-playback-v1", null);
            if (savedPractice != null && practiceState == null) {
                practiceState = new JSONObject(savedPractice);
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Opens the playlist entry at playlistIndex, seeks to startSeconds clamped to the file's
     * length, then starts playback. Example: 90 seconds into a 60,000 ms file seeks to 60,000. The
     * listener hears TRUE before start. The speed is applied after start and the state becomes
     * "playing". On an IOException the half-built player is released.
     */
    public static void startPlayerAt(int startSeconds) {
        MediaPlayer mediaPlayer = null;
        try {
            List items = playlist;
            int index = playlistIndex;
            // An index outside the playlist is treated as a missing file rather than causing an
            // index exception.
            File file = (File) (index >= 0 && index < items.size() ? items.get(index) : null);
            if (file == null) {
                throw new IllegalStateException("The selected audio is unavailable.");
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setUsage(1).setContentType(1).build());
            mediaPlayer.setDataSource(file.getAbsolutePath());
            mediaPlayer.prepare();
            // Negative start positions become 0.
            int startMillis = (startSeconds < 0 ? 0 : startSeconds) * 1000;
            int duration = mediaPlayer.getDuration();
            if (startMillis > duration) {
                startMillis = duration;
            }
            mediaPlayer.seekTo(startMillis);
            // End-of-file handling belongs to LoopCompletionListener.
            mediaPlayer.setOnCompletionListener(new LoopCompletionListener());
            playbackStateListener.invoke(Boolean.TRUE);
            mediaPlayer.start();
            playbackPlayer = mediaPlayer;
            mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(playbackSpeed));
            playbackState = "playing";
            // The playback service's notification is refreshed only when a live instance exists.
            DuneStudyPlaybackService duneStudyPlaybackService = DuneStudyPlaybackService.instance;
            if (duneStudyPlaybackService != null) {
                duneStudyPlaybackService.refreshNotification();
            }
        } catch (IOException e) {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            throw sneakyThrow(e);
        }
    }

    /**
     * Pauses only if a player is open and its state is "playing". The result records whether it
     * was playing and which player it was.
     */
    public static PlayerResumeTask pauseIfPlaying() {
        MediaPlayer mediaPlayer = playbackPlayer;
        boolean wasPlaying = mediaPlayer != null && Objects.equals(playbackState, "playing");
        if (wasPlaying) {
            pausePlayback();
        }
        return new PlayerResumeTask(wasPlaying, mediaPlayer);
    }

    /**
     * Does nothing when no player exists. Otherwise the state becomes "paused", the listener hears
     * FALSE and the notification is refreshed.
     */
    public static void pausePlayback() {
        MediaPlayer mediaPlayer = playbackPlayer;
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
        if (playbackPlayer != null) {
            playbackState = "paused";
            playbackStateListener.invoke(Boolean.FALSE);
            DuneStudyPlaybackService duneStudyPlaybackService = DuneStudyPlaybackService.instance;
            if (duneStudyPlaybackService != null) {
                duneStudyPlaybackService.refreshNotification();
            }
        }
    }

    /**
     * Focus is requested again before restarting, and the stored speed is applied once the player
     * is running. It does nothing when no player exists.
     */
    public static void resumePlayback() {
        if (playbackPlayer != null) {
            requestAudioFocus();
            playbackStateListener.invoke(Boolean.TRUE);
            MediaPlayer mediaPlayer = playbackPlayer;
            if (mediaPlayer != null) {
                mediaPlayer.start();
            }
            float speed = playbackSpeed;
            MediaPlayer resumedPlayer = playbackPlayer;
            if (resumedPlayer != null) {
                resumedPlayer.setPlaybackParams(resumedPlayer.getPlaybackParams().setSpeed(speed));
            }
            playbackState = "playing";
            DuneStudyPlaybackService duneStudyPlaybackService = DuneStudyPlaybackService.instance;
            if (duneStudyPlaybackService != null) {
                duneStudyPlaybackService.refreshNotification();
            }
        }
    }

    /**
     * Resolves every path and keeps only those that name existing files. Three paths with one
     * missing give a two-file playlist with no error. Only when none exist does it throw, and that
     * happens before stopPlayback, so current playback keeps going. Speed is clamped, for example
     * 3.0 becomes 2.0.
     */
    public static void playFiles(List paths, int startSeconds, float speed, boolean shouldLoop) {
        ArrayList resolvedFiles = new ArrayList(CollectionsKt.collectionSizeOrDefault(paths, 10));
        Iterator it = paths.iterator();
        while (it.hasNext()) {
            resolvedFiles.add(resolveAudioFile((String) it.next()));
        }
        ArrayList existingFiles = new ArrayList();
        for (Object candidate : resolvedFiles) {
            if (((File) candidate).isFile()) {
                existingFiles.add(candidate);
            }
        }
        if (existingFiles.isEmpty()) {
            throw new IllegalArgumentException("The selected recording is no longer available.");
        }
        // The old player and any practice run are stopped before the new playlist replaces the old
        // one.
        stopPlayback();
        playlist = existingFiles;
        playlistIndex = 0;
        loopPlaylist = shouldLoop;
        // 0.5 to 2.0 is the range of the voice channel's rate check; the same bounds apply here.
        playbackSpeed = RangesKt.coerceIn(speed, 0.5f, 2.0f);
        // The playback service starts before the player. Any failure calls stopPlayback, which
        // stops the service again and gives up focus.
        ContextCompat.startForegroundService(context, new Intent(context, DuneStudyPlaybackService.class));
        try {
            requestAudioFocus();
            startPlayerAt(startSeconds);
        } catch (Exception e) {
            stopPlayback();
            throw e;
        }
    }

    /**
     * Keeps only segments that exist and have bytes. If none remain it answers EMPTY_RECORDING,
     * and the result may be null. The output goes to DuneTeachings/<namespace>/teaching-<random
     * UUID>.m4a. The result is handed to DispatchTask on the executor instead of being answered
     * here.
     */
    public static void finalizeRecording(MethodChannel.Result result) {
        ArrayList playableSegments = new ArrayList();
        for (Object segment : segmentFiles) {
            File segmentFile = (File) segment;
            if (segmentFile.isFile() && segmentFile.length() > 0) {
                playableSegments.add(segment);
            }
        }
        if (playableSegments.isEmpty()) {
            if (result != null) {
                result.error("EMPTY_RECORDING", "The recording does not contain playable audio.", null);
            }
            return;
        }
        File teachingsDirectory = new File(context.getFilesDir(), "DuneTeachings");
        teachingsDirectory.mkdirs();
        File namespaceDirectory = new File(teachingsDirectory, namespace);
        namespaceDirectory.mkdirs();
        StringBuilder sb = new StringBuilder("teaching-");
        sb.append(UUID.randomUUID());
        sb.append(".m4a");
        executor.execute(new DispatchTask(playableSegments, new File(namespaceDirectory, sb.toString()), result, 2));
    }

    /**
     * A single segment is simply copied, overwriting any existing output. Several segments are
     * remuxed without re-encoding. From each segment, the first audio track's samples are appended
     * with timestamps shifted by offsetUs. The muxer takes its track format from the first segment
     * that has audio and reuses it for all the rest.
     */
    public static void mergeSegments(ArrayList segments, File outputFile) throws IOException {
        if (segments.size() == 1) {
            FilesKt.copyTo((File) CollectionsKt.first(segments), outputFile, true, kotlin.io.ConstantsKt.DEFAULT_BUFFER_SIZE);
            return;
        }
        MediaMuxer mediaMuxer = null;
        try {
            int muxerTrack = -1;
            long offsetUs = 0L;
            long lastPresentationUs = 0L;
            int size = segments.size();
            for (int index = 0; index < size; index++) {
                File segment = (File) segments.get(index);
                MediaExtractor mediaExtractor = new MediaExtractor();
                try {
                    mediaExtractor.setDataSource(segment.getAbsolutePath());
                    Integer audioTrack = null;
                    Iterator iterator = RangesKt.until(0, mediaExtractor.getTrackCount()).iterator();
                    while (((IntIterator) iterator).hasNext()) {
                        Object candidate = ((IntIterator) iterator).next();
                        String mime = mediaExtractor.getTrackFormat(((Number) candidate).intValue()).getString("mime");
                        if (mime != null && StringsKt.startsWith(mime, "audio/", false)) {
                            audioTrack = (Integer) candidate;
                            break;
                        }
                    }
                    // Segments without an audio track are skipped and add no time offset.
                    if (audioTrack == null) {
                        continue;
                    }
                    int trackIndex = audioTrack;
                    MediaFormat trackFormat = mediaExtractor.getTrackFormat(trackIndex);
                    mediaExtractor.selectTrack(trackIndex);
                    // The muxer is created lazily, so the output file is opened only once some
                    // segment has audio. addTrack must come before start.
                    if (mediaMuxer == null) {
                        mediaMuxer = new MediaMuxer(outputFile.getAbsolutePath(), 0);
                        muxerTrack = mediaMuxer.addTrack(trackFormat);
                        mediaMuxer.start();
                    }
                    // Example: a max-input-size of 1,500 still gives a 65,536-byte buffer. When
                    // the format gives no size, the buffer is 1,048,576 bytes.
                    int bufferSize = trackFormat.containsKey("max-input-size") ? Math.max(65536, trackFormat.getInteger("max-input-size")) : 1048576;
                    ByteBuffer buffer = ByteBuffer.allocateDirect(bufferSize);
                    MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                    boolean wroteSamples = false;
                    while (true) {
                        ((Buffer) buffer).clear();
                        int sampleSize = mediaExtractor.readSampleData(buffer, 0);
                        if (sampleSize < 0) {
                            break;
                        }
                        long sampleTime = mediaExtractor.getSampleTime();
                        // Negative sample times are treated as 0 so no timestamp lands before this
                        // segment's offset.
                        if (sampleTime < 0) {
                            sampleTime = 0;
                        }
                        // Example: if the first segment's last sample sat at 10,000,000 µs, the
                        // next segment starts at 10,023,220 µs and its samples shift by that
                        // amount.
                        info.set(0, sampleSize, offsetUs + sampleTime, mediaExtractor.getSampleFlags());
                        mediaMuxer.writeSampleData(muxerTrack, buffer, info);
                        lastPresentationUs = info.presentationTimeUs;
                        mediaExtractor.advance();
                        wroteSamples = true;
                    }
                    // The next segment starts about one AAC frame (1024 samples at 44.1 kHz) after the last sample.
                    if (wroteSamples) {
                        offsetUs = 23220L + lastPresentationUs;
                    }
                } finally {
                    mediaExtractor.release();
                }
            }
            // If no segment had an audio track, it throws. The catch below then closes any muxer
            // before rethrowing.
            if (mediaMuxer == null || muxerTrack < 0) {
                throw new IllegalArgumentException("No playable AAC segments were found.");
            }
        } catch (Throwable th) {
            if (mediaMuxer != null) {
                try {
                    mediaMuxer.stop();
                } catch (Throwable stopError) {
                    ResultKt.createFailure(stopError);
                }
                mediaMuxer.release();
            }
            throw th;
        }
        // On success, errors from stop() are handed to ResultKt.createFailure and not rethrown.
        try {
            mediaMuxer.stop();
        } catch (Throwable th) {
            ResultKt.createFailure(th);
        }
        mediaMuxer.release();
    }

    /**
     * Stops the playback service, and during a practice run first records the position in whole
     * seconds and the state "stopped". That record is committed to disk and tracking ends. Then it
     * stops and releases the player, empties the playlist and tells the listener FALSE.
     */
    public static void stopPlayback() {
        try {
            context.stopService(new Intent(context, DuneStudyPlaybackService.class));
            if (practiceTracking) {
                JSONObject practice = practiceState;
                if (practice != null) {
                    MediaPlayer mediaPlayer = playbackPlayer;
                    // Integer division truncates: 61,999 ms is stored as 61.
                    practice.put("positionSeconds", (mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0) / 1000);
                }
                JSONObject stoppedPractice = practiceState;
                if (stoppedPractice != null) {
                    stoppedPractice.put("state", "stopped");
                }
                practiceTracking = false;
                persistPracticeState();
            }
            MediaPlayer mediaPlayer = playbackPlayer;
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.stop();
                } catch (Throwable th) {
                    ResultKt.createFailure(th);
                }
                mediaPlayer.reset();
                mediaPlayer.release();
            }
            playbackPlayer = null;
            playlist = CollectionsKt.emptyList();
            playlistIndex = 0;
            loopPlaylist = false;
            playbackState = "idle";
            playbackStateListener.invoke(Boolean.FALSE);
            // Focus is kept while a recording session is live, because that session requested
            // focus too.
            if (!Objects.equals(recordingState, "recording") && !Objects.equals(recordingState, "paused")) {
                abandonAudioFocus();
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Builds the snapshot polled over the channel. "idle" with a joined file or leftover segments
     * is reported as "recoverable". elapsedSeconds truncates: 90,000 closed ms plus 30,500 live ms
     * gives 120. Playback values are 0 when no player exists.
     */
    public static Map status() {
        String reportedState;
        if (Objects.equals(recordingState, "idle") && (finalRecording != null || !segmentFiles.isEmpty())) {
            reportedState = "recoverable";
        } else {
            reportedState = recordingState;
        }
        MediaPlayer mediaPlayer = playbackPlayer;
        int position = mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
        int duration = mediaPlayer != null ? mediaPlayer.getDuration() : 0;
        return MapsKt.mapOf(
                new Pair("recordingState", reportedState),
                new Pair("elapsedSeconds", (int) ((elapsedRecordingMillis() + completedDurationMillis) / 1000)),
                new Pair("maximumMinutes", maximumMinutes),
                new Pair("interrupted", interrupted),
                new Pair("playbackState", playbackState),
                new Pair("playbackPositionSeconds", position / 1000),
                new Pair("playbackDurationSeconds", duration / 1000),
                new Pair("playbackSpeed", (double) playbackSpeed),
                new Pair("playbackPlaylistIndex", playlistIndex),
                new Pair("playbackPlaylistCount", playlist.size()));
    }

    /**
     * Dispatches on the method name. Any Exception, including checked ones rethrown through
     * sneakyThrow, is answered as TEACHING_AUDIO_ERROR with its message. Names not handled below
     * get notImplemented.
     */
    public static void onMethodCall(MethodCall call, MethodChannel.Result result) {
        try {
            String method = call.method;
            switch (method) {
                case "playPractice": {
                    // A practice run needs a non-blank runId, a loop count from 1 to 1080, and no
                    // stored practice run. Each failed check gives the same message.
                    String runId = (String) call.argument("runId");
                    if (runId == null) {
                        runId = "";
                    }
                    Number loops = (Number) call.argument("loops");
                    int targetLoops = loops != null ? loops.intValue() : 0;
                    Number position = (Number) call.argument("positionSeconds");
                    int positionSeconds = position != null ? position.intValue() : 0;
                    if (positionSeconds < 0) {
                        positionSeconds = 0;
                    }
                    // With loops 1080 the run is accepted. With 1081, 0 or a missing value it is
                    // refused.
                    if (StringsKt.isBlank(runId) || 1 > targetLoops || targetLoops >= 1081 || practiceState != null) {
                        throw new IllegalArgumentException("Finish the previous practice first.");
                    }
                    String path = (String) call.argument("path");
                    playFiles(CollectionsKt.listOf(path != null ? path : ""), positionSeconds, 1.0f, false);
                    practiceTracking = true;
                    // completedAt starts empty. The state is committed before the result is
                    // answered, so a restart right after still finds the run.
                    practiceState = new JSONObject().put("runId", runId).put("targetLoops", targetLoops)
                            .put("completedAt", new JSONArray()).put("state", "playing")
                            .put("positionSeconds", positionSeconds);
                    persistPracticeState();
                    result.success(null);
                    return;
                }
                case "practiceStatus":
                    result.success(practiceStatus());
                    return;
                case "pauseRecording":
                    pauseRecording();
                    result.success(null);
                    return;
                // When no session is live, a stored joined recording is returned again instead of
                // an error. Otherwise the session is suspended, which saves it as "recoverable",
                // and then joined, with finalizeRecording owning the answer.
                case "stopRecording": {
                    if (!Objects.equals(recordingState, "recording") && !Objects.equals(recordingState, "paused")) {
                        Object recording = finalRecording;
                        if (recording != null) {
                            result.success(recording);
                            return;
                        }
                        result.error("NOT_RECORDING", "No recording is active.", null);
                        return;
                    }
                    suspendRecording();
                    finalizeRecording(result);
                    return;
                }
                case "status":
                    result.success(status());
                    return;
                // Clears the stored run only when it is no longer tracking and the runId matches.
                // Any other call still reports success.
                case "acknowledgePractice": {
                    if (!practiceTracking) {
                        JSONObject practice = practiceState;
                        if (Objects.equals(practice != null ? practice.optString("runId") : null, call.argument("runId"))) {
                            practiceState = null;
                            persistPracticeState();
                        }
                    }
                    result.success(null);
                    return;
                }
                case "inspectAudio": {
                    String path = (String) call.argument("path");
                    inspectAudio(path != null ? path : "", result);
                    return;
                }
                // Keeps the files and only drops the draft, so the joined recording stays where
                // finalizeRecording put it.
                case "commitRecording":
                    endRecording(false);
                    result.success(null);
                    return;
                case "pausePlayback":
                    pausePlayback();
                    result.success(null);
                    return;
                case "play": {
                    String path = (String) call.argument("path");
                    String resolvedPath = path != null ? path : "";
                    Number position = (Number) call.argument("positionSeconds");
                    int positionSeconds = position != null ? position.intValue() : 0;
                    Number requestedSpeed = (Number) call.argument("speed");
                    float speed = requestedSpeed != null ? requestedSpeed.floatValue() : 1.0f;
                    playFiles(CollectionsKt.listOf(resolvedPath), positionSeconds, speed, false);
                    result.success(null);
                    return;
                }
                // Ignored during a practice run. Otherwise the position is clamped to 0 through
                // the duration like startPlayerAt, for example -5 becomes 0.
                case "seekPlayback": {
                    Number position = (Number) call.argument("positionSeconds");
                    int positionSeconds = position != null ? position.intValue() : 0;
                    if (!practiceTracking) {
                        MediaPlayer mediaPlayer = playbackPlayer;
                        if (mediaPlayer != null) {
                            int targetMillis = (positionSeconds >= 0 ? positionSeconds : 0) * 1000;
                            int duration = mediaPlayer.getDuration();
                            if (targetMillis > duration) {
                                targetMillis = duration;
                            }
                            mediaPlayer.seekTo(targetMillis);
                        }
                    }
                    result.success(null);
                    return;
                }
                case "discardRecording":
                    endRecording(true);
                    result.success(null);
                    return;
                // Stores the speed for future players and applies it to the open one immediately.
                // Outside practice, a missing value means 1.0 and the result is clamped to 0.5 to
                // 2.0.
                case "setPlaybackSpeed": {
                    float speed = 1.0f;
                    // Practice runs always play at normal speed.
                    if (!practiceTracking) {
                        Number requestedSpeed = (Number) call.argument("speed");
                        if (requestedSpeed != null) {
                            speed = requestedSpeed.floatValue();
                        }
                        speed = RangesKt.coerceIn(speed, 0.5f, 2.0f);
                    }
                    playbackSpeed = speed;
                    MediaPlayer mediaPlayer = playbackPlayer;
                    if (mediaPlayer != null) {
                        mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speed));
                    }
                    result.success(null);
                    return;
                }
                case "resumePlayback":
                    resumePlayback();
                    result.success(null);
                    return;
                // A missing namespace becomes "default" and a missing limit becomes 30.
                // startRecording answers the result itself.
                case "startRecording": {
                    String requestedNamespace = (String) call.argument("namespace");
                    String resolvedNamespace = requestedNamespace == null ? "default" : requestedNamespace;
                    Number requestedMinutes = (Number) call.argument("maximumMinutes");
                    startRecording(resolvedNamespace, requestedMinutes != null ? requestedMinutes.intValue() : 30, result);
                    return;
                }
                case "stopPlayback":
                    stopPlayback();
                    result.success(null);
                    return;
                case "resumeRecording":
                    resumeRecording();
                    result.success(null);
                    return;
                // Always starts from the first file at position 0. Unlike "play", looping defaults
                // to true.
                case "playPlaylist": {
                    List paths = (List) call.argument("paths");
                    List resolvedPaths = paths == null ? CollectionsKt.emptyList() : paths;
                    Number requestedSpeed = (Number) call.argument("speed");
                    float speed = requestedSpeed != null ? requestedSpeed.floatValue() : 1.0f;
                    Boolean loop = (Boolean) call.argument("loop");
                    playFiles(resolvedPaths, 0, speed, loop != null ? loop.booleanValue() : true);
                    result.success(null);
                    return;
                }
                // The resolved file is deleted only if its canonical path lies under the files
                // directory. Paths outside it, or a missing path, are ignored, and success is
                // reported in every case.
                case "deleteFile": {
                    String path = (String) call.argument("path");
                    if (path != null) {
                        File target = resolveAudioFile(path);
                        if (isInsideDirectory(target, context.getFilesDir())) {
                            target.delete();
                        }
                    }
                    result.success(null);
                    return;
                }
                // Returns an existing joined recording, or joins playable leftover segments, or
                // answers NO_DRAFT.
                case "recoverRecording":
                    recoverRecording(result);
                    return;
                default:
                    break;
            }
            result.notImplemented();
        } catch (Exception e) {
            result.error("TEACHING_AUDIO_ERROR", e.getLocalizedMessage(), null);
        }
    }

    /**
     * Checks a candidate file for import and answers its duration in seconds, byte length and
     * SHA-256 hex. Any failed check throws, and the exception reaches onMethodCall's error answer.
     */
    public static void inspectAudio(String path, MethodChannel.Result result) throws IOException, NoSuchAlgorithmException {
        File audioFile = resolveAudioFile(path);
        if (audioFile.isFile()) {
            long length = audioFile.length();
            // Accepts 1 to 262,144,000 bytes, which is 250 × 1024 × 1024.
            if (1 <= length && length < 262144001) {
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                try {
                    mediaMetadataRetriever.setDataSource(audioFile.getAbsolutePath());
                    String durationText = mediaMetadataRetriever.extractMetadata(9);
                    Long parsedDuration;
                    long durationMillis;
                    // A null duration text, or a null from toLongOrNull, gives 0, which the check
                    // below rejects.
                    if (durationText != null && (parsedDuration = StringsKt.toLongOrNull(durationText)) != null) {
                        durationMillis = parsedDuration;
                    } else {
                        durationMillis = 0L;
                    }
                    MediaExtractor mediaExtractor = new MediaExtractor();
                    boolean hasAudio = false;
                    boolean hasVideo = false;
                    try {
                        mediaExtractor.setDataSource(audioFile.getAbsolutePath());
                        int trackCount = mediaExtractor.getTrackCount();
                        // Every track is scanned. One video track is enough to reject the file,
                        // even when it also has audio.
                        for (int track = 0; track < trackCount; track++) {
                            String mime = mediaExtractor.getTrackFormat(track).getString("mime");
                            if (mime != null && StringsKt.startsWith(mime, "audio/", false)) {
                                hasAudio = true;
                            } else {
                                String otherMime = mediaExtractor.getTrackFormat(track).getString("mime");
                                if (otherMime != null && StringsKt.startsWith(otherMime, "video/", false)) {
                                    hasVideo = true;
                                }
                            }
                        }
                    } finally {
                        mediaExtractor.release();
                    }
                    // Needs at least one audio track, no video track and a positive duration. An
                    // unparsable duration counts as 0 and is rejected.
                    if (!hasAudio || hasVideo || durationMillis <= 0) {
                        throw new IllegalArgumentException("Select an audio-only file that can be played.");
                    }
                    result.success(MapsKt.mapOf(
                            new Pair("durationSeconds", Math.max(1, (int) (durationMillis / 1000))),
                            new Pair("byteLength", audioFile.length()),
                            new Pair("sha256", computeSha256(audioFile))));
                } finally {
                    mediaMetadataRetriever.release();
                }
                return;
            }
        }
        throw new IllegalArgumentException("The audio file must be smaller than 250 MB.");
    }

    /**
     * On API 26 and later the stored request is passed back and then forgotten. Older versions
     * abandon by listener.
     */
    public static void abandonAudioFocus() {
        AudioManager manager = audioManager;
        if (manager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioFocusRequest request = audioFocusRequest;
            if (request != null) {
                manager.abandonAudioFocusRequest(request);
            }
            audioFocusRequest = null;
            return;
        }
        manager.abandonAudioFocus(audioFocusListener);
    }

    /**
     * On API 26 and later a new request replaces the stored one on every call. The grant result is
     * not checked, so playback and recording go ahead either way.
     */
    public static void requestAudioFocus() {
        AudioManager manager = audioManager;
        if (manager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioFocusRequest request = new AudioFocusRequest.Builder(1)
                    .setAudioAttributes(new AudioAttributes.Builder().setUsage(1).setContentType(1).build())
                    .setOnAudioFocusChangeListener(audioFocusListener)
                    .build();
            audioFocusRequest = request;
            manager.requestAudioFocus(request);
            return;
        }
        manager.requestAudioFocus(audioFocusListener, 3, 1);
    }

    public static void stopRecordingService() {
        context.stopService(new Intent(context, DuneTeachingRecordingService.class));
    }

    /**
     * Unlike stopPlayback, it only drops the reference to the player without stopping or releasing
     * it, and it leaves any practice state as it is. true sets the state "completed", false sets
     * it "idle".
     */
    public static void finishPlayback(boolean completed) {
        context.stopService(new Intent(context, DuneStudyPlaybackService.class));
        playbackPlayer = null;
        playlist = CollectionsKt.emptyList();
        playlistIndex = 0;
        loopPlaylist = false;
        playbackState = completed ? "completed" : "idle";
        playbackStateListener.invoke(Boolean.FALSE);
        if (!Objects.equals(recordingState, "recording") && !Objects.equals(recordingState, "paused")) {
            abandonAudioFocus();
        }
    }

    /**
     * Uses commit rather than apply, so the practice run is on disk when this returns. A null run
     * removes the key.
     */
    public static void persistPracticeState() {
        SharedPreferences.Editor editor = context.getSharedPreferences("dune-teaching-audio", 0).edit();
        JSONObject practice = practiceState;
        if (practice == null) {
            editor.remove("study-playback-v1");
        } else {
            editor.putString("study-playback-v1", String.valueOf(practice));
        }
        editor.commit();
    }

    /**
     * While tracking, each call copies the live playback state and truncated position into the run
     * and commits it. It returns an empty map when no run exists, and otherwise the run with
     * completedAt as a list of strings.
     */
    public static Map practiceStatus() throws JSONException {
        if (practiceTracking) {
            JSONObject practice = practiceState;
            if (practice != null) {
                practice.put("state", playbackState);
            }
            JSONObject livePractice = practiceState;
            if (livePractice != null) {
                MediaPlayer mediaPlayer = playbackPlayer;
                livePractice.put("positionSeconds", (mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0) / 1000);
            }
            persistPracticeState();
        }
        JSONObject practice = practiceState;
        if (practice == null) {
            return MapsKt.emptyMap();
        }
        JSONArray completedAt = practice.optJSONArray("completedAt");
        if (completedAt == null) {
            completedAt = new JSONArray();
        }
        Pair runIdEntry = new Pair("runId", practice.optString("runId"));
        Pair stateEntry = new Pair("state", practice.optString("state"));
        Pair positionEntry = new Pair("positionSeconds", practice.optInt("positionSeconds"));
        IntRange indices = RangesKt.until(0, completedAt.length());
        ArrayList completedList = new ArrayList(CollectionsKt.collectionSizeOrDefault(indices, 10));
        Iterator iterator = indices.iterator();
        while (((IntIterator) iterator).hasNext()) {
            completedList.add(completedAt.getString(((IntIterator) iterator).nextInt()));
        }
        return MapsKt.mapOf(runIdEntry, stateEntry, positionEntry, new Pair("completedAt", completedList));
    }

    /**
     * If finalRecording exists it is returned unchanged. Otherwise, if at least one segment exists
     * with bytes, the state becomes "recoverable" and finalizeRecording joins the playable ones.
     * If none qualify it answers NO_DRAFT.
     */
    public static void recoverRecording(MethodChannel.Result result) {
        Object recording = finalRecording;
        if (recording != null) {
            result.success(recording);
            return;
        }
        for (Object segment : segmentFiles) {
            File segmentFile = (File) segment;
            if (segmentFile.isFile() && segmentFile.length() > 0) {
                recordingState = "recoverable";
                finalizeRecording(result);
                return;
            }
        }
        result.error("NO_DRAFT", "No recoverable recording was found.", null);
    }

    public static File resolveAudioFile(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            if (StringsKt.startsWith(path, "@appdata/", false)) {
                if (StringsKt.startsWith(path, "@appdata/", false)) {
                    path = path.substring(9);
                }
            } else {
                if (!StringsKt.contains(path, "/files/", false)) {
                    return file;
                }
                path = StringsKt.substringAfter(path, "/files/", path);
            }
            File appFile = new File(context.getFilesDir(), path);
            if (appFile.isFile()) {
                return appFile;
            }
        }
        return file;
    }

    /**
     * Streams the file in 64 KiB chunks and stops when read returns -1. Each of the 32 digest
     * bytes becomes two lowercase hex digits, which gives 64 characters.
     */
    public static String computeSha256(File file) throws IOException, NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
        try (FileInputStream stream = new FileInputStream(file)) {
            byte[] buffer = new byte[65536];
            while (true) {
                int read = stream.read(buffer);
                if (read <= 0) {
                    break;
                }
                messageDigest.update(buffer, 0, read);
            }
        }
        byte[] digest = messageDigest.digest();
        StringBuilder builder = new StringBuilder();
        for (byte b : digest) {
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }

    /**
     * Canonical paths resolve ".." and symbolic links first. The appended separator keeps a
     * sibling such as "files2" from matching "files", and excludes the directory itself.
     */
    private static boolean isInsideDirectory(File file, File directory) throws IOException {
        String base = directory.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Callers write "throw sneakyThrow(e)" so the compiler sees a throw. The cast to T is
        // erased, so the original exception leaves unchanged and the method never returns.
        throw (T) thrown;
    }
}
