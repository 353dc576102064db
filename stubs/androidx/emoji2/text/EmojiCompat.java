// Stand-in for emoji2's EmojiCompat (androidx.emoji2.text): only what RecordingTicker's loader kind calls.
package androidx.emoji2.text;

public class EmojiCompat {
    private static volatile EmojiCompat instance;

    /** True once an instance was set up; this app sets none up. */
    public static boolean isConfigured() {
        return instance != null;
    }

    /**
     * Returns null when nothing is configured, whereas emoji2's get throws IllegalStateException.
     */
    public static EmojiCompat get() {
        return instance;
    }

    public void load() {
    }
}
