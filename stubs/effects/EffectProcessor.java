// Stand-in for CameraX's effect processor: only what DispatchTask kinds 10 and 11 read.
package effects;

import imaging.OutputSurface;

public class EffectProcessor {
    public interface Renderer {
        void attach(OutputSurface surface);
    }

    public boolean released;
    public Renderer renderer;
}
