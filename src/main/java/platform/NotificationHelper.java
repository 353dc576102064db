/*
 * Static helpers that build the three low-importance channels, a notification builder tied to the
 * playback channel and a transient audio-focus request builder, and that abandon a focus request.
 * beginChannelSetup and registerChannel have empty bodies, so the calls around them can be added
 * or removed without changing any channel.
 */
package platform;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioFocusRequest;
import android.media.AudioManager;

/**
 * The API 26 notification-channel and audio-focus calls of the Dune services and of VoiceController.
 * Callers reach them only behind an SDK_INT >= 26 check. Each channel id is the one its service's
 * notification builder names.
 */
public final class NotificationHelper {
    public static final String RECORDING_CHANNEL_ID = "dune_teaching_recording";
    public static final String PLAYBACK_CHANNEL_ID = "dune_study_playback";
    public static final String PRACTICE_CHANNEL_ID = "dune_practice_live";

    /**
     * Called before a channel is created. There is nothing to prepare: each create method builds
     * its channel whole.
     */
    public static void beginChannelSetup() {
    }

    /** DunePracticeService's channel. */
    public static NotificationChannel createChannel(String name) {
        // IMPORTANCE_LOW shows the notification without sound, which suits a notification that
        // stays up for a whole session.
        return new NotificationChannel(PRACTICE_CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW);
    }

    /** DuneTeachingRecordingService's channel. */
    public static NotificationChannel createChannelForRecording(String name) {
        return new NotificationChannel(RECORDING_CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW);
    }

    /** DuneStudyPlaybackService's channel; createPlaybackBuilder posts on it. */
    public static NotificationChannel createChannelForPlayback(String name) {
        return new NotificationChannel(PLAYBACK_CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW);
    }

    /**
     * Called once a channel is set up. The caller then creates it on its NotificationManager, so
     * nothing is left to do here.
     */
    public static void registerChannel(NotificationChannel channel) {
    }

    public static Notification.Builder createPlaybackBuilder(Context context) {
        // The builder carries only the channel id; on API 26 and later a notification posted on a
        // channel that was never created is not shown, so the playback channel must be created
        // first.
        return new Notification.Builder(context, PLAYBACK_CHANNEL_ID);
    }

    /** A transient gain, the same as the stream-based request VoiceController makes before API 26. */
    public static AudioFocusRequest.Builder createFocusRequestBuilder() {
        // The builder is returned unbuilt, so audio attributes and a focus listener can still be
        // added before build.
        return new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    public static void abandonFocusRequest(AudioManager audioManager, AudioFocusRequest request) {
        // Abandoning works with the same request object that was granted, so the caller must keep
        // the one it used to acquire focus.
        audioManager.abandonAudioFocusRequest(request);
    }
}
