// Stand-in for a stream session of an absent library: only what DispatchTask kind 17 uses.
package stream;

import java.util.HashMap;
import java.util.Map;

public class StreamSession {
    public static class Store {
        public final Map<Integer, Object> items = new HashMap<>();
    }

    public static class Registry {
        public Store store;
    }

    public abstract static class Coordinator {
        public Registry registry;
        public boolean dirty;

        public abstract void refresh();
    }

    public String name;
    public Coordinator coordinator;
}
