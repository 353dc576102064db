// Stand-in for Play Billing's billing result: only what MultiplexHandler calls.
package I2;

public final class h_2 {
}
