// Stand-in for WebRTC internals: only what KindDispatcher uses.
package config;

public final class Options {
    public String label;
    public Object value;
}
