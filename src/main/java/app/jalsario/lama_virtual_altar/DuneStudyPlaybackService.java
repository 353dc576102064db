/*
 * Keeps a media session and a media-style foreground notification for study playback, whose state
 * is read from RecorderState. onCreate publishes the running service in a static field, creates
 * the playback channel and opens an active MediaSession titled from a string resource. Each start
 * command first rebuilds the playback state and notification through refreshNotification, then
 * forwards a pause, play or stop action from the notification buttons to RecorderState. onDestroy
 * clears the static reference and deactivates and releases the session. Both refreshNotification
 * and onDestroy rely on onCreate having set mediaSession first.
 */
package app.jalsario.lama_virtual_altar;

import platform.NotificationHelper;

import app.bridge.MediaSessionCallback;

import app.bridge.RecorderState;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.IBinder;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

public final class DuneStudyPlaybackService extends Service {
    private static final int NOTIFICATION_ID = 7422;
    private static final int REQUEST_TOGGLE = 1;
    private static final int REQUEST_STOP = 2;

    /**
     * Set in onCreate and cleared in onDestroy only while it still points to this object, so it
     * holds the live service or null.
     */
    public static DuneStudyPlaybackService instance;

    /**
     * Action strings that the notification buttons send back to this service and that
     * onStartCommand switches on. ACTION_STOP also names the custom stop action in the playback
     * state.
     */
    public static final String ACTION_PAUSE = "dune.playback.pause";
    public static final String ACTION_PLAY = "dune.playback.play";
    public static final String ACTION_STOP = "dune.playback.stop";

    /**
     * Null until onCreate runs; each later use throws UninitializedPropertyAccessException if it
     * is still null.
     */
    public MediaSession mediaSession;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = getSystemService(NotificationManager.class);
            NotificationHelper.beginChannelSetup();
            // The same string resource serves as the channel name, the session title and the
            // notification title.
            NotificationChannel ch = NotificationHelper.createChannelForPlayback(getString(2131689559));
            nm.createNotificationChannel(ch);
        }
        MediaSession session = new MediaSession(this, "DunePlayback");
        session.setCallback(new MediaSessionCallback());
        MediaMetadata metadata = new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, getString(2131689559))
                .build();
        session.setMetadata(metadata);
        // Activated at once and deactivated only in onDestroy.
        session.setActive(true);
        mediaSession = session;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs before the action switch, so startForeground is reached on every start command,
        // including those with a null intent or an unknown action. The notification shows the
        // playback state as read at this moment, before the action is forwarded.
        refreshNotification();
        String action = intent != null ? intent.getAction() : null;
        if (action != null) {
            // An unknown action matches no case, so only the notification refresh above takes
            // effect.
            switch (action) {
                case ACTION_PAUSE: {
                    Context context = RecorderState.context;
                    RecorderState.pausePlayback();
                    break;
                }
                case ACTION_PLAY: {
                    Context context = RecorderState.context;
                    RecorderState.resumePlayback();
                    break;
                }
                case ACTION_STOP: {
                    Context context = RecorderState.context;
                    RecorderState.stopPlayback();
                    break;
                }
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // The identity check keeps the reference untouched if a later onCreate has already
        // replaced it with a newer instance.
        if (instance == this) {
            instance = null;
        }
        MediaSession session = mediaSession;
        if (session == null) {
            Intrinsics.throwUninitializedPropertyAccessException("session");
            throw null;
        }
        // Deactivates first; the field is then reread and checked again before the session is
        // released.
        session.setActive(false);
        MediaSession releasedSession = mediaSession;
        if (releasedSession == null) {
            Intrinsics.throwUninitializedPropertyAccessException("session");
            throw null;
        }
        releasedSession.release();
        super.onDestroy();
    }

    public final void refreshNotification() {
        // Objects.equals makes a null playbackState count as not playing, like any value other
        // than "playing".
        boolean playing = Objects.equals(RecorderState.playbackState, "playing");
        // Request code 0 here, and 1 and 2 for the buttons, keep the three PendingIntents apart.
        // The same content intent becomes both the session activity and the notification tap
        // target.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this,
                0,
                getPackageManager().getLaunchIntentForPackage(getPackageName()),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
        );
        MediaSession session = this.mediaSession;
        if (session == null) {
            Intrinsics.throwUninitializedPropertyAccessException("session");
            throw null;
        }
        session.setSessionActivity(pendingIntent);

        String actionName = getString(2131689505);
        // Advertises play, pause and stop plus a custom stop action. Playback speed is 1.0 while
        // playing and 0 while paused, and the position is left unknown.
        PlaybackState state = new PlaybackState.Builder()
                .setActions(
                        PlaybackState.ACTION_PLAY |
                                PlaybackState.ACTION_PAUSE |
                                PlaybackState.ACTION_STOP
                )
                .addCustomAction(
                        ACTION_STOP,
                        actionName,
                        android.R.drawable.ic_menu_close_clear_cancel
                )
                .setState(
                        playing ? PlaybackState.STATE_PLAYING : PlaybackState.STATE_PAUSED,
                        PlaybackState.PLAYBACK_POSITION_UNKNOWN,
                        playing ? 1.0f : 0.0f
                )
                .build();
        MediaSession stateSession = this.mediaSession;
        if (stateSession != null) {
            stateSession.setPlaybackState(state);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("session");
            throw null;
        }

        // From API 26 the builder comes from NotificationHelper; older releases use a plain
        // builder. Ongoing is set only while playing, so a paused notification is not marked
        // ongoing.
        Notification.Builder builder = (Build.VERSION.SDK_INT >= 26
                ? NotificationHelper.createPlaybackBuilder(this)
                : new Notification.Builder(this))
                .setSmallIcon(2131558400)
                .setContentTitle(getString(2131689559))
                .setContentText(getString(2131689558))
                .setContentIntent(pendingIntent)
                .setOngoing(playing)
                .setOnlyAlertOnce(true)
                .setCategory("transport");

        // While playing, the toggle shows pause and sends ACTION_PAUSE; otherwise it shows play
        // and sends ACTION_PLAY. For example, playbackState "paused" yields the play icon and
        // ACTION_PLAY.
        int toggleIcon = playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play;
        String toggleLabel = getString(playing ? 2131689503 : 2131689504);
        String toggleAction = playing ? ACTION_PAUSE : ACTION_PLAY;
        PendingIntent togglePi = PendingIntent.getService(
                this,
                REQUEST_TOGGLE,
                new Intent(this, DuneStudyPlaybackService.class).setAction(toggleAction),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
        );
        // Added first, so the toggle is action index 0 for the compact view below.
        builder.addAction(new Notification.Action.Builder(toggleIcon, toggleLabel, togglePi).build());

        String stopLabel = getString(2131689505);
        PendingIntent stopPi = PendingIntent.getService(
                this,
                REQUEST_STOP,
                new Intent(this, DuneStudyPlaybackService.class).setAction(ACTION_STOP),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
        );
        // Added second, so stop is action index 1.
        builder.addAction(new Notification.Action.Builder(android.R.drawable.ic_menu_close_clear_cancel,
                stopLabel, stopPi).build());

        Notification.MediaStyle style = new Notification.MediaStyle();
        MediaSession tokenSession = this.mediaSession;
        if (tokenSession == null) {
            Intrinsics.throwUninitializedPropertyAccessException("session");
            throw null;
        }
        // setShowActionsInCompactView(0, 1) keeps the toggle and stop buttons in the collapsed
        // media notification, which depends on the addAction order above.
        Notification notification = builder.setStyle(style.setMediaSession(tokenSession.getSessionToken())
                .setShowActionsInCompactView(0, 1)).build();
        // Calling startForeground again with the same ID replaces the posted notification, so each
        // refresh updates it in place.
        startForeground(NOTIFICATION_ID, notification);
    }
}
