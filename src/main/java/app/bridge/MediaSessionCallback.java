/*
 * Maps media session transport controls onto static playback methods. Pause, play and stop each
 * call one method, and dune.playback.stop is the only custom action handled, which also stops
 * playback.
 */
package app.bridge;

import android.media.session.MediaSession;
import android.os.Bundle;

import java.util.Objects;

/**
 * Forwards media session transport controls to RecorderState.
 */
public final class MediaSessionCallback extends MediaSession.Callback {
    @Override
    public final void onCustomAction(String action, Bundle bundle) {
        // A null action throws NullPointerException naming the parameter.
        Objects.requireNonNull(action, "action");
        if (action.equals("dune.playback.stop")) {
            RecorderState.stopPlayback();
        }
    }

    @Override
    public final void onPause() {
        RecorderState.pausePlayback();
    }

    @Override
    public final void onPlay() {
        RecorderState.resumePlayback();
    }

    @Override
    public final void onStop() {
        RecorderState.stopPlayback();
    }
}
