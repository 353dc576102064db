// Stand-in for the in_app_purchase plugin's message wrapper (packed name): only what MultiplexHandler calls.
package A3;

public final class v3_2 {
    public static Object b(Object message) {
        return message;
    }
}
