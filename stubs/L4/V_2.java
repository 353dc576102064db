// Stand-in for the in_app_purchase plugin's result helper: only what MultiplexHandler calls.
package L4;

public final class V_2 {
    /** Hands a response to the plugin's result; nothing is bought or paid here. */
    public static void a(Object response, J4.m_2 result) {
    }
}
