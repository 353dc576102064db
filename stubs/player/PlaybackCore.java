// Stand-in for ExoPlayer's player core: only what DispatchTask kind 12 reads.
package player;

import common.PeriodQueueTracker;

public class PlaybackCore {
    public static class Analytics {
        public PeriodQueueTracker queueTracker;
        public Object player;
    }

    public Analytics analytics;
}
