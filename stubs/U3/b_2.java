// Stand-in for Firebase encoders' encoding exception: only what MultiplexHandler calls.
package U3;

public class b_2 extends RuntimeException {
    public b_2(String message) {
        super(message);
    }
}
