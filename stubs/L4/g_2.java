// Stand-in for the in_app_purchase plugin's callback API: only what MultiplexHandler calls.
package L4;

import kotlin.Lazy;

public final class g_2 {
    /** The messenger the callbacks go out on. */
    public Object a;
    /** The codec, made on first use. */
    public static Lazy b;
}
