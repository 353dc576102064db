// Stand-in for WebRTC internals (invented name): only what KindDispatcher uses.
package stages;

import config.Options;
import pipeline.Pipeline;
import timing.Clock;

public final class Encoder implements Pipeline {
    public final int width;
    public final int height;
    public final Options options;
    public final Clock clock;
    public final Scaler scaler;

    public Encoder(int width, int height, Options options, Clock clock, Scaler scaler) {
        this.width = width;
        this.height = height;
        this.options = options;
        this.clock = clock;
        this.scaler = scaler;
    }
}
