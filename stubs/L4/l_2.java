// Stand-in for the in_app_purchase plugin's billing response message (packed name): only what MultiplexHandler calls.
package L4;

public final class l_2 {
    public final Object billingResult;
    public final String extra;

    public l_2(Object billingResult, String extra) {
        this.billingResult = billingResult;
        this.extra = extra;
    }
}
