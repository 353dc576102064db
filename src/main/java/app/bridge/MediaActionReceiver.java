/*
 * One broadcast receiver class serving several registrations; the type number given at
 * construction picks the behaviour and decides how target is cast. Type 0 turns practice
 * notification actions and the audio-becoming-noisy broadcast into controller events. Type 1
 * closes a WebViewActivity on its close action. The other types pass the broadcast on to their
 * targets.
 */
package app.bridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioDeviceInfo;

import io.flutter.plugins.urllauncher.WebViewActivity;

public final class MediaActionReceiver extends BroadcastReceiver {
    /**
     * Selects the branch in onReceive; target must be of the class that branch casts to, or a
     * ClassCastException follows.
     */
    public final int type;
    public final Object target;

    public MediaActionReceiver(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (this.type) {
            case 0:
                PracticeAudioController controller = (PracticeAudioController) this.target;
                // Broadcasts are ignored unless the controller currently holds audio focus.
                if (controller.audioFocusHeld) {
                    String action;
                    if (intent != null) {
                        action = intent.getAction();
                    } else {
                        action = null;
                    }
                    if (action != null) {
                        // Example: a PAUSE action from the notification sends
                        // "notification_pause"; unknown actions are dropped.
                        switch (action) {
                            case "app.example.dune.practice.STOP":
                                controller.sendEvent("notification_stop");
                                return;
                            case "app.example.dune.practice.PAUSE":
                                controller.sendEvent("notification_pause");
                                return;
                            case "android.media.AUDIO_BECOMING_NOISY":
                                controller.sendEvent("route_lost");
                                return;
                            default:
                                return;
                        }
                    }
                    return;
                }
                return;
            case 1:
                if ("close action".equals(intent.getAction())) {
                    ((WebViewActivity) this.target).finish();
                }
                return;
            case 2:
                ((c1.r_2) this.target).a.execute(new M.G_2(17, this, context));
                return;
            default:
                // Skips the sticky broadcast replayed at registration, so only later changes reach
                // the target.
                if (!isInitialStickyBroadcast()) {
                    i1.d_2 receiver = (i1.d_2) this.target;
                    receiver.a(i1.b_2.c(context, intent, (Z0.d_2) receiver.j, (AudioDeviceInfo) receiver.i));
                }
                return;
        }
    }
}
