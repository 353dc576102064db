// Stand-in for WebRTC internals: only what KindDispatcher uses.
package track;

import stream.Stream;

public final class Track {
    public Stream source;

    public Stream source() {
        return source;
    }
}
