// Stand-in for a merged runnable of absent libraries (packed name): only what MultiplexHandler (CameraX, kind 3) and MediaActionReceiver (kind 17) construct.
package M;

public final class G_2 implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public G_2(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
    }
}
