// Stand-in for Firebase transport's schedule callback (packed name): DispatchTask's kind-6 constructor takes it.
package tasks;

public interface ScheduleCallback {
}
