package app.bridge;

import kotlin.jvm.internal.Intrinsics;

import android.media.session.MediaSession;
import android.os.Bundle;

/**
 * Forwards media session transport controls to TeachingAudioPlugin.
 */
public final class MediaSessionCallback extends MediaSession.Callback {
    @Override
    public final void onCustomAction(String action, Bundle bundle) {
        Intrinsics.checkNotNullParameter(action, "action");
        // This custom action stops playback the same way onStop does. Other custom actions are
        // ignored.
        if (action.equals("dune.playback.stop")) {
            TeachingAudioPlugin.stopPlayback();
        }
    }

    @Override
    public final void onPause() {
        TeachingAudioPlugin.pausePlayback();
    }

    @Override
    public final void onPlay() {
        TeachingAudioPlugin.resumePlayback();
    }

    @Override
    public final void onStop() {
        TeachingAudioPlugin.stopPlayback();
    }
}
