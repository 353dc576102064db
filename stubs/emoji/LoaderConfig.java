// Stand-in for emoji2's background font loader: only what DispatchTask kind 3 reads.
package emoji;

import android.content.Context;

public class LoaderConfig {
    public Context context;
}
