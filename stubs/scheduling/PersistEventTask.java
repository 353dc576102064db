// Stand-in for Firebase transport's persist-event task (packed name): only the constructor DispatchTask kind 6 calls.
package scheduling;

import transport.TransportEvent;
import transport.TransportTarget;

public class PersistEventTask implements Runnable {
    public final EventScheduler scheduler;
    public final TransportTarget target;
    public final TransportEvent event;
    public final int kind;

    public PersistEventTask(EventScheduler scheduler, TransportTarget target, TransportEvent event, int kind) {
        this.scheduler = scheduler;
        this.target = target;
        this.event = event;
        this.kind = kind;
    }

    @Override
    public void run() {
    }
}
