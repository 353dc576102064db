// Stand-in for the in_app_purchase plugin's purchases response message: only what MultiplexHandler calls.
package L4;

public final class J_2 {
    public J_2(Object billingResult, Object purchases) {
    }
}
