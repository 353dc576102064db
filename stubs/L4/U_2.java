// Stand-in for the in_app_purchase plugin's reply wrapper: only what MultiplexHandler calls.
package L4;

public final class U_2 {
    public U_2(int kind, A.H1_2 callback) {
    }
}
