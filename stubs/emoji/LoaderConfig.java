// Stand-in for emoji2's background font loader (packed name): only what DispatchTask kind 3 reads.
package emoji;

import android.content.Context;

public class LoaderConfig {
    public Context context;
}
