// Stand-in for the sign-in plugin's error: only what MultiplexHandler calls.
package J4;

public final class a_2 {
    public final c_2 code;
    public final String message;
    public final Object details;

    public a_2(c_2 code, String message, Object details) {
        this.code = code;
        this.message = message;
        this.details = details;
    }
}
