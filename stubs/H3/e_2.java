// Stand-in for Play's in-app update manager: the store reports no update unless a test's own call sets `available` (or a lookup `failure`).
package H3;

import android.content.Context;

public final class e_2 implements app.update.UpdateManager {
    /** Set only by a test; null means the store has no update (status 1, no pending intent). */
    public static a_2 available;
    /** Set only by a test; non-null means the store lookup fails with it. */
    public static Exception failure;

    public final Context context;

    public e_2(Context context) {
        this.context = context;
    }

    /** The update check: a task already completed with the store's answer. */
    public E3.m_2<a_2> a() {
        return new E3.m_2<>(available != null ? available : new a_2(1, null), failure);
    }
}
