// Stand-in for Firebase transport's persist-event task: only the constructor DispatchTask kind 6 calls.
package scheduling;

import transport.TransportEvent;
import transport.TransportTarget;

public class PersistEventTask implements Runnable {
    public PersistEventTask(EventScheduler scheduler, TransportTarget target, TransportEvent event, int kind) {
    }

    @Override
    public void run() {
    }
}
