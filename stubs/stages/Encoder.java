// Stand-in for WebRTC internals: only what KindDispatcher uses.
package stages;

import config.Options;
import pipeline.Pipeline;
import timing.Clock;

public final class Encoder implements Pipeline {
    public Encoder(int width, int height, Options options, Clock clock, Scaler scaler) {
    }
}
