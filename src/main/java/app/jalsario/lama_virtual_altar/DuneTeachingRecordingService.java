/*
 * Runs a foreground service that keeps a recording notification up while a teaching recording is
 * in progress, and lets the notification's stop button end it. onCreate creates the recording
 * channel, with a description, on Android 8.0 and later. A start command carrying the stop action
 * finalizes an active or paused recording through RecorderState and stops the service. Any other
 * start command builds the ongoing notification and promotes the service to the foreground.
 */
package app.jalsario.lama_virtual_altar;

import platform.NotificationHelper;

import app.bridge.RecorderState;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import java.util.Objects;

public final class DuneTeachingRecordingService extends Service {
    private static final String CHANNEL_ID = "dune_teaching_recording";
    private static final int NOTIFICATION_ID = 7421;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationManager nm = getSystemService(NotificationManager.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper.beginChannelSetup();
            NotificationChannel ch = NotificationHelper.createChannelForRecording(getString(2131689562));
            ch.setDescription(getString(2131689561));
            NotificationHelper.registerChannel(ch);
            nm.createNotificationChannel(ch);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        // A null intent or any other action skips this branch and posts the notification.
        if ("dune.recording.stop".equals(action)) {
            Context c = RecorderState.context;
            // Only the states "recording" and "paused" are finalized, with suspendRecording
            // running before finalizeRecording. Any other state, null included, goes straight to
            // stopSelf.
            if (Objects.equals(RecorderState.recordingState, "recording") || Objects.equals(RecorderState.recordingState, "paused")) {
                RecorderState.suspendRecording();
                RecorderState.finalizeRecording(null);
            }
            // Returns before startForeground, so a stop request never posts the notification.
            stopSelf();
            return START_NOT_STICKY;
        }

        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        PendingIntent contentPi = PendingIntent.getActivity(
                this,
                0,
                launch,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
        );

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        builder.setSmallIcon(2131558400);
        builder.setContentTitle(getString(2131689560));
        builder.setContentText(getString(2131689561));
        builder.setContentIntent(contentPi);
        builder.setOngoing(true);
        builder.setOnlyAlertOnce(true);

        String stopLabel = getString(2131689505);
        // Request code 1 keeps this PendingIntent apart from the content one with code 0; it
        // delivers the stop action back to onStartCommand.
        PendingIntent stopPi = PendingIntent.getService(
                this,
                1,
                new Intent(this, DuneTeachingRecordingService.class).setAction("dune.recording.stop"),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
        );
        NotificationCompat.Action stopAction =
                new NotificationCompat.Action(android.R.drawable.ic_menu_close_clear_cancel, stopLabel, stopPi);
        builder.addAction(stopAction);
        builder.setCategory("service");

        Notification notification = builder.build();

        startForeground(NOTIFICATION_ID, notification);
        return START_NOT_STICKY;
    }
}
