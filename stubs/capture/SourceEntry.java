// Stand-in for a CameraX source entry: only what DispatchTask kind 5 calls.
package capture;

import androidx.lifecycle.C_2;

public interface SourceEntry {
    interface Observable {
        void j(C_2 observer);
    }

    String key();

    Observable observable();
}
