// Stand-in for the sign-in plugin's result helper: only what MultiplexHandler calls.
package A3;

public final class E_2 {
    /** Hands an error to the plugin's result; no sign-in happens here. */
    public static void b(J4.m_2 result, J4.a_2 error) {
    }
}
