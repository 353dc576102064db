// Stand-in for WebRTC internals: only what KindDispatcher uses.
package config;

public final class Defaults {
    public static final Options PRESET = new Options();
}
