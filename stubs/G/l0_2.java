// Stand-in for a CameraX image processor: only what MultiplexHandler calls.
package G;

public final class l0_2 {
    /** Lock. */
    public final Object X = new Object();
    /** Images counted. */
    public int Z;

    public void h(M.i0_2 imageReader) {
    }
}
