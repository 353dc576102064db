// Stand-in for Firebase transport's event scheduler: only what DispatchTask kind 6 uses.
package scheduling;

import java.util.logging.Logger;

public class EventScheduler {
    public interface BackendRegistry {
        Object lookup(String name);
    }

    public static final Logger LOGGER = Logger.getLogger(EventScheduler.class.getName());

    public BackendRegistry backendRegistry;
    public Object guard;
}
