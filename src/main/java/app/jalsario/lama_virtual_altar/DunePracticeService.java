/*
 * Runs a foreground service that shows one ongoing, silent notification for a practice session.
 * The notification is localized to one of four languages, and its text depends on whether the
 * microphone is in use. Each start command reads the locale and microphone extras and picks an
 * index into parallel string arrays. On Android 8.0 and later it also makes sure the notification
 * channel exists. It then builds the notification with a tap-to-open intent and Pause and End
 * broadcast actions, and promotes the service to the foreground, passing a service type on API 29
 * and later.
 */
package app.jalsario.lama_virtual_altar;

import platform.ForegroundNotifier;
import platform.NotificationHelper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import java.util.Objects;

public final class DunePracticeService extends Service {
    private static final String CHANNEL_ID = "dune_practice_live";
    /**
     * Used only by startForeground on the path for releases below API 29.
     */
    private static final int NOTIFICATION_ID = 7430;

    /**
     * The three request codes differ, so each PendingIntent below is registered under its own
     * code.
     */
    private static final int REQUEST_CONTENT = 7430;
    private static final int REQUEST_PAUSE = 7431;
    private static final int REQUEST_STOP = 7432;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Simplified Chinese is the default when there is no intent or no locale extra; an
        // unrecognized tag also falls to index 0 in the switch below.
        String locale = "zh-Hans";
        if (intent != null) {
            CharSequence extra = intent.getStringExtra("locale");
            if (extra != null) locale = (String) extra;
        }

        int index;
        // Maps the tag to a column shared by every string array below: 0 simplified Chinese, 1
        // traditional Chinese, 2 English, 3 Japanese. For example, "ja" gives 3, so the title,
        // body and button labels all take their fourth entry.
        switch (locale) {
            case "en":
                index = 2;
                break;
            case "ja":
                index = 3;
                break;
            case "zh-Hant":
                index = 1;
                break;
            default:
                index = 0;
                break;
        }

        String channelTitles[] = new String[]{"Dune 禅修", "Dune 禪修", "Dune practice", "Dune 瞑想"};
        String channelName = channelTitles[index];

        String titles[] = new String[]{"Dune 禅修", "Dune 禪修", "Dune practice", "Dune 瞑想"};
        String title = titles[index];

        String body;

        // A null intent counts as microphone off.
        boolean micOn = intent != null && intent.getBooleanExtra("microphone", false);
        if (micOn) {
            String texts[] = new String[]{"麦克风已开启 · 语音引导中", "麥克風已開啟 · 語音引導中", "Microphone on · Live guidance", "マイク使用中・音声ガイド中"};
            body = texts[index];
        } else {
            String texts[] = new String[]{"麦克风关闭 · 正在聆听引导", "麥克風關閉 · 正在聆聽引導", "Microphone off · Listening to guidance", "マイクはオフ・ガイドを再生中"};
            body = texts[index];
        }

        // Channels exist only from API 26. The channel is registered on every start, and the
        // system treats that as an update when the channel already exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper.beginChannelSetup();
            NotificationChannel channel = NotificationHelper.createChannel(channelName);
            NotificationHelper.registerChannel(channel);
            NotificationManager nm = getSystemService(NotificationManager.class);
            nm.createNotificationChannel(channel);
        }

        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // Throws NullPointerException when the package has no launcher activity, before any
        // notification is posted.
        Objects.requireNonNull(launch);
        PendingIntent contentIntent = PendingIntent.getActivity(this, REQUEST_CONTENT, launch, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        builder.setSmallIcon(2131558400);
        builder.setContentTitle(title);
        builder.setContentText(body);
        builder.setContentIntent(contentIntent);
        builder.setOngoing(true);
        // Marked ongoing and silent, so posting or updating it makes no sound.
        builder.setSilent(true);
        builder.setCategory("service");

        String labels1[] = new String[]{"暂停", "暫停", "Pause", "一時停止"};
        // setPackage limits the Pause broadcast to receivers inside this app; End below uses the
        // same pattern.
        Intent pauseIntent = new Intent("app.example.dune.practice.PAUSE").setPackage(getPackageName());
        android.app.PendingIntent pausePi = android.app.PendingIntent.getBroadcast(this, REQUEST_PAUSE, pauseIntent, android.app.PendingIntent.FLAG_IMMUTABLE | android.app.PendingIntent.FLAG_UPDATE_CURRENT);
        // Icon 0 means the action carries no icon resource of its own.
        NotificationCompat.Action action1 = new NotificationCompat.Action(0, labels1[index], pausePi);
        builder.addAction(action1);

        String labels2[] = new String[]{"结束", "結束", "End", "終了"};
        Intent stopIntent = new Intent("app.example.dune.practice.STOP").setPackage(getPackageName());
        android.app.PendingIntent stopPi = android.app.PendingIntent.getBroadcast(this, REQUEST_STOP, stopIntent, android.app.PendingIntent.FLAG_IMMUTABLE | android.app.PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Action action2 = new NotificationCompat.Action(0, labels2[index], stopPi);
        builder.addAction(action2);

        Notification notification = builder.build();

        if (Build.VERSION.SDK_INT >= 29) {
            // Starts from type 2 and ORs in 128 only when the microphone is on and the API is 30
            // or later. For example, microphone on at API 30 gives 130, while at API 29 it stays
            // 2.
            int serviceType = 2;
            if (micOn && Build.VERSION.SDK_INT >= 30) {
                serviceType |= 128;
            }
            ForegroundNotifier.startForegroundWithType(this, notification, serviceType);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
        // Not sticky: if the process is killed, the system does not recreate the service by
        // itself.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Removing the app's task ends the service, which also takes down its foreground
        // notification.
        stopSelf();
    }
}
