// Stand-in for CameraX's camera repository: only what MultiplexHandler calls.
package M;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class O_2 {
    /** Lock. */
    public final Object a = new Object();
    /** Cameras by id. */
    public final Map<String, E_2> b = new LinkedHashMap<>();
    /** Cameras still being released. */
    public final Set<E_2> c = new HashSet<>();
    /** The deinit future, once made. */
    public R3.b_2 d;
    /** The deinit completer. */
    public f0.h_2 e;
}
