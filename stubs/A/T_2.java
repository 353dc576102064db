// Stand-in for the in_app_purchase plugin's message channel: only what MultiplexHandler calls.
package A;

public final class T_2 {
    public T_2(Object messenger, String name, D4.n_2 codec, Object taskQueue, int flags) {
    }

    /** Sends a message; there is no Dart side here, so no reply comes back. */
    public void x(Object message, Object reply) {
    }
}
