// Stand-in for CameraX's surface processor: only what DispatchTask kinds 7 and 8 read.
package processing;

import imaging.OutputSurface;

public class SurfaceProcessor {
    public interface Renderer {
        void attach(OutputSurface surface);
    }

    public boolean released;
    public Renderer renderer;
}
