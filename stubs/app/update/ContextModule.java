// Stand-in for Play's update component module: holds the context the update manager is made for.
package app.update;

import android.content.Context;

public final class ContextModule {
    public final Context context;

    public ContextModule(Context context) {
        this.context = context;
    }
}
