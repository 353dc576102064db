/*
 * Starts voice playback once a MediaPlayer finishes preparing, but only if the VoiceController
 * still points at that same player, owner and id. A preparation that finishes after playback was
 * stopped or replaced is ignored. It seeks to the requested offset, applies the speed and reports
 * speaking, or on any exception reports a voice_failed error through the controller.
 */
package app.bridge;

import android.media.MediaPlayer;
import android.media.PlaybackParams;

import io.flutter.plugin.common.MethodCall;

import java.util.Objects;

public final class PlaybackPreparedListener implements MediaPlayer.OnPreparedListener {
    public final MethodCall call;
    public final VoiceController host;
    public final String id;
    public final MediaPlayer player;
    public final String owner;
    public final float speed;

    public PlaybackPreparedListener(VoiceController voiceController, MediaPlayer mediaPlayer, String str, String str2, MethodCall methodCall, float f) {
        this.host = voiceController;
        this.player = mediaPlayer;
        this.owner = str;
        this.id = str2;
        this.call = methodCall;
        this.speed = f;
    }

    @Override // android.media.MediaPlayer.OnPreparedListener
    public final void onPrepared(MediaPlayer mediaPlayer) {
        MethodCall methodCall = this.call;
        VoiceController voiceController = this.host;
        MediaPlayer mediaPlayer2 = voiceController.mediaPlayer;
        MediaPlayer mediaPlayer3 = this.player;
        // Identity check: stopMedia sets mediaPlayer to null, so a player released or replaced
        // meanwhile fails here.
        if (mediaPlayer2 != mediaPlayer3) {
            return;
        }
        String str = voiceController.mediaOwner;
        String str2 = this.owner;
        if (!Objects.equals(str, str2) || !Objects.equals(voiceController.mediaId, this.id)) {
            return;
        }
        Runnable taskRunnable = voiceController.progressTask;
        if (taskRunnable != null) {
            voiceController.mainHandler.removeCallbacks(taskRunnable);
        }
        try {
            Number number = (Number) methodCall.argument("offset_ms");
            long longValue = number != null ? number.longValue() : 0L;
            // The offset is clamped to 0 through duration minus 1. With a 10000 ms track, -5
            // becomes 0 and no seek happens, and 15000 becomes 9999.
            long j = longValue >= 0 ? longValue : 0L;
            if (j > 0) {
                int duration = mediaPlayer3.getDuration() - 1;
                long maxOffset = duration < 0 ? 0 : duration;
                mediaPlayer3.seekTo((int) (j > maxOffset ? maxOffset : j));
            }
            float f = this.speed;
            if (f == 1.0f) {
                mediaPlayer3.start();
            } else {
                // Setting playback params on a prepared player also starts it
                PlaybackParams speed = new PlaybackParams().setSpeed(f);
                speed.setPitch(1.0f);
                mediaPlayer3.setPlaybackParams(speed);
            }
            // Mask 56 is 8+16+32, so text, code and position are all sent as null.
            VoiceController.sendEvent(voiceController, "speaking", str2, this.id, null, null, null, 56);
        } catch (Exception unused) {
            // reportPlaybackError releases the player and audio focus before it sends the error
            // event.
            voiceController.reportPlaybackError("voice_failed");
        }
    }
}
