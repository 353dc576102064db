// Stand-in for a CameraX check: only what MultiplexHandler calls.
package A3;

public final class S2_2 {
    public static void a() {
    }
}
