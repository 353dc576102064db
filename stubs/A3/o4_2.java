// Stand-in for CameraX's callback-to-future adapter: only what MultiplexHandler calls.
package A3;

public final class o4_2 {
    /** Hands a new completer to the resolver and returns it as the future. */
    public static R3.b_2 a(f0.i resolver) {
        f0.h_2 completer = new f0.h_2();
        resolver.h(completer);
        return completer;
    }
}
