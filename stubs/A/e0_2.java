// Stand-in for Play Billing's user-choice details: only what MultiplexHandler calls.
package A;

public final class e0_2 {
    /** The details as JSON. */
    public Object Y;
    /** The products chosen. */
    public Object Z;
}
