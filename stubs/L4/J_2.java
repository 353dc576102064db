// Stand-in for the in_app_purchase plugin's purchases response message (packed name): only what MultiplexHandler calls.
package L4;

public final class J_2 {
    public final Object billingResult;
    public final Object purchases;

    public J_2(Object billingResult, Object purchases) {
        this.billingResult = billingResult;
        this.purchases = purchases;
    }
}
