// Stand-in for ExoPlayer's media-period queue tracker: only what DispatchTask kind 12 calls.
package common;

import collect.FixedList;
import media.PeriodInfo;
import source.PeriodId;

public abstract class PeriodQueueTracker {
    public FixedList queue;
    public PeriodId playingPeriod;
    public PeriodId readingPeriod;
    public PeriodId currentPeriod;
    public PeriodInfo period;

    public static PeriodId resolveCurrentPeriod(Object player, FixedList queue, PeriodId playingPeriod, PeriodInfo period) {
        // Always null here, while ExoPlayer's tracker searches the queue for the current period.
        return null;
    }

    public abstract void refresh(Object timeline);
}
