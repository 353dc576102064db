// Stand-in for Firebase transport's event store: only what DispatchTask kind 6 calls.
package store;

public interface EventStore {
    void runCriticalSection(Runnable task);
}
