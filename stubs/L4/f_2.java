// Stand-in for the in_app_purchase plugin's reply handler: only what MultiplexHandler calls.
package L4;

public final class f_2 {
    public f_2(U_2 reply, String channelName, int kind) {
    }
}
