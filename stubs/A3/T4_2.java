// Stand-in for ML Kit's lazy instance map: only what LoggerCache calls.
package A3;

import java.util.HashMap;

public class T4_2 {
    public final HashMap<Object, Object> values = new HashMap<>();

    public T4_2(int size) {
    }

    /**
     * A missing key gives null here, whereas ML Kit's lazy map creates and stores the instance.
     */
    public Object get(Object key) {
        return values.get(key);
    }
}
