// Stand-in for a CameraX check (packed name): only what MultiplexHandler calls.
package A3;

public final class S2_2 {
    public static void a() {
    }
}
