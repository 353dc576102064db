// Stand-in for a CameraX/media-session internal: only what DispatchTask kind 9 and MultiplexHandler use.
package android.support.v4.media.session;

import java.util.Map;

import processing.OutputConfig;

public abstract class t_2 {
    // MultiplexHandler's transport request: its URL, API key and batch.
    public Object Y;
    public Object f0;
    public Object Z_3;

    public abstract void c(OutputConfig config, Map.Entry entry);
}
