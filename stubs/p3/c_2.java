// Stand-in for Play services' dynamite module version lookup: only what DeadKeyComposer implements.
package p3;

import android.content.Context;

public interface c_2 {
    int d(Context context, String moduleId);

    int b(Context context, String moduleId, boolean z);
}
