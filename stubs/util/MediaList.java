// Stand-in for WebRTC internals: only what KindDispatcher uses.
package util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MediaList {
    public static final Scheduler DEFAULT_SCHEDULER = new Scheduler();

    public static List wrap(Object item) {
        return Collections.singletonList(item);
    }

    public static List toList(Iterable items) {
        List list = new ArrayList();
        for (Object item : items) {
            list.add(item);
        }
        return list;
    }
}
