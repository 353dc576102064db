// Stand-in for Play Billing's user-choice product: only what MultiplexHandler calls.
package I2;

public final class r_2 {
    /** Product id. */
    public String a;
    /** Product type. */
    public String b;
    /** Offer token. */
    public String c;
}
