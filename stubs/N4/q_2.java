// Stand-in for Firebase transport's encoder holder: only what MultiplexHandler calls.
package N4;

public final class q_2 {
    /** The encoder config. */
    public Object X;
}
