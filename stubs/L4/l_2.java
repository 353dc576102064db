// Stand-in for the in_app_purchase plugin's billing response message: only what MultiplexHandler calls.
package L4;

public final class l_2 {
    public l_2(Object billingResult, String extra) {
    }
}
