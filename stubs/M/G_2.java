// Stand-in for a merged runnable of absent libraries: only what MultiplexHandler (CameraX, kind 3) and MediaActionReceiver (kind 17) construct.
package M;

public final class G_2 implements Runnable {
    public G_2(int kind, Object first, Object second) {
    }

    @Override
    public void run() {
    }
}
