// Stand-in for WebRTC internals: only what KindDispatcher uses.
package stream;

public final class Stream {
    public Stream source;
    /** The elements upstream. */
    public Iterable upstream;

    public void reset() {
    }
}
