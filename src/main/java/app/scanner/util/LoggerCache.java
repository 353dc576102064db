/*
 * Hands out an EventLogger taken from a static T4_2 cache. The cache is created with argument 1
 * when it is still null and reused afterwards. Each call builds a new LogKey and returns what
 * cache.get gives for it, cast to EventLogger.
 */
package app.scanner.util;

import A3.T4_2;

public abstract class LoggerCache {

    public static T4_2 cache;

    public static synchronized EventLogger getInstance() {
        byte b = (byte) 1;
        // Both required properties are set, so this check always passes.
        byte flags = (byte) (b | 2);
        if (flags == 3) {
            LogKey logKey = new LogKey();
            EventLogger eventLogger;
            // The synchronized static method already holds this class lock, so this block
            // re-enters it, and cache creation and lookup happen under that one lock.
            synchronized (LoggerCache.class) {
                if (cache == null) {
                    cache = new T4_2(1);
                }
                eventLogger = (EventLogger) cache.get(logKey);
            }
            return eventLogger;
        }
        StringBuilder sb = new StringBuilder();
        if ((flags & 1) == 0) {
            sb.append(" enableFirelog");
        }
        if ((flags & 2) == 0) {
            sb.append(" firelogEventType");
        }
        throw new IllegalStateException("Missing required properties:".concat(sb.toString()));
    }
}
