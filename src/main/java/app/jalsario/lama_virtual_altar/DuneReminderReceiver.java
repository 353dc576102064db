/*
 * Broadcast receiver that turns an alarm intent's title, body and identifier extras into one
 * posted notification. On Android O and later it first creates the reminder channel; creating a
 * channel whose id already exists does not add a second one, so this can run on every broadcast.
 */
package app.jalsario.lama_virtual_altar;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

/**
 * Receives the alarm that MainActivity.scheduleReminder sets and posts the reminder. The identifier
 * picks the notification, so a reminder scheduled again replaces the earlier one.
 */
public final class DuneReminderReceiver extends BroadcastReceiver {
    private static final String CHANNEL_ID = "dune_reminders";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = context.getSystemService(NotificationManager.class);
            // Channels exist only from API 26, so older systems post straight onto the builder's
            // channel id, which they ignore.
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Dune reminders", NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(2131558400)
                .setContentTitle(intent.getStringExtra("title"))
                .setContentText(intent.getStringExtra("body"));
        // Without POST_NOTIFICATIONS (API 33+) the system drops the reminder.
        NotificationManagerCompat.from(context).notify(intent.getStringExtra("identifier"), 0, builder.build());
    }
}
