// Stand-in for a key-event handled callback: only what MultiplexHandler calls.
package I2;

public interface J_2 {
    void f(boolean handled);
}
