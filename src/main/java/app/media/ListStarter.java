package app.media;

import core.StartException;
import core.Startable;

import java.util.List;

public abstract class ListStarter {
    // Starts every item in order; if one fails, the items started before it are stopped again.
    public static void startAll(List<Startable> list) throws StartException {
        if (!list.isEmpty()) {
            int index = 0;
            try {
                do {
                    list.get(index).start();
                    index++;
                } while (index < list.size());
            } catch (StartException e) {
                // Rollback begins at the item before the failed one and runs in reverse, and the
                // failed item itself is not stopped. Only StartException triggers it.
                for (index--; index >= 0; index--) {
                    list.get(index).stop();
                }
                throw e;
            }
        }
    }
}
