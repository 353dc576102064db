// Stand-in for the in_app_purchase plugin's reply handler (packed name): only what MultiplexHandler calls.
package L4;

public final class f_2 {
    public final U_2 reply;
    public final String channelName;
    public final int kind;

    public f_2(U_2 reply, String channelName, int kind) {
        this.reply = reply;
        this.channelName = channelName;
        this.kind = kind;
    }
}
