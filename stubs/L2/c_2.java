// Stand-in for Firebase transport's CCT backend: only what MultiplexHandler calls.
package L2;

public final class c_2 {
    /** Holds the encoder config. */
    public N4.q_2 a;
    /** Read timeout in ms. */
    public int g;
}
