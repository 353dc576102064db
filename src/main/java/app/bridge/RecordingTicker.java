package app.bridge;

import static app.bridge.RecorderState.*;

import android.content.Context;
import android.os.Trace;

import androidx.emoji2.text.EmojiCompat;

import app.trace.TraceSupport;

import java.util.Objects;

// Kind 0: while recording, stops and finalizes once the maximum duration is reached, rolls over to a new segment
// every ten minutes and re-posts itself every half second. Other kinds load EmojiCompat if it is configured.

public final class RecordingTicker implements Runnable {
	public final int kind;

	public RecordingTicker(int kind) {
		this.kind = kind;
	}

	@Override
	public final void run() {
		switch (kind) {
		case 0:
			if (Objects.equals(recordingState, "recording")) {
				Context applicationContext = context;
				long activeMillis = elapsedRecordingMillis();
				// Finished segments plus the current one are compared with the limit, e.g. 30
				// minutes is 1,800,000 ms.
				if (completedDurationMillis + activeMillis >= maximumMinutes * 60000L) {
					suspendRecording();
					finalizeRecording(null);
				} else {
					// After 600,000 ms in one segment it is released and its time added to the
					// total before a new segment starts.
					if (activeMillis >= 600_000L) {
						long activeMs = elapsedRecordingMillis();
						releaseRecorder();
						completedDurationMillis += activeMs;
						try {
							startSegment();
							saveDraft();
						} catch (Exception ignored) {
							// The ticker is still re-posted below, but does nothing once the state
							// is no longer recording.
							recordingState = "recoverable";
							mainHandler.removeCallbacks(progressTicker);
							stopRecordingService();
							abandonAudioFocus();
							saveDraft();
						}
					}
					mainHandler.postDelayed(this, 500L);
				}
			}
			break;
		default:
			try {
				int token = TraceSupport.INIT_MARKER;
				Trace.beginSection("EmojiCompat.EmojiCompatInitializer.run");
				if (EmojiCompat.isConfigured()) {
					EmojiCompat.get().load();
				}
			} catch (Throwable defaultCase) {
				int code = TraceSupport.INIT_MARKER;
				// The trace section is closed on failure too, before rethrowing.
				Trace.endSection();
				throw defaultCase;
			}
			Trace.endSection();
			break;
		}
	}
}
