// Stand-in for Firebase transport's schedule callback: DispatchTask kind 6 reports to it.
package tasks;

public interface ScheduleCallback {
    // error is null when the event was scheduled.
    void onSchedule(Exception error);
}
