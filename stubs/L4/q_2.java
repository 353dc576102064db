// Stand-in for the in_app_purchase plugin's billing config message: only what MultiplexHandler calls.
package L4;

public final class q_2 {
    public q_2(Object billingResult, String extra) {
    }
}
