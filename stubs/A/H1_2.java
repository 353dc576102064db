// Stand-in for the in_app_purchase plugin's reply callback: only what MultiplexHandler calls.
package A;

public final class H1_2 {
    public H1_2(int kind) {
    }
}
