/*
 * Wraps the three-argument startForeground and always passes the practice notification id, so each
 * call replaces the same notification instead of adding another one.
 */
package platform;

import android.app.Notification;
import android.app.Service;

/**
 * Starts DunePracticeService in the foreground with a service type, which needs API 29.
 */
public final class ForegroundNotifier {
    /** DunePracticeService's notification id, the one its pre-29 startForeground uses too. */
    public static final int PRACTICE_NOTIFICATION_ID = 7430;

    public static void startForegroundWithType(Service service, Notification notification, int serviceType) {
        service.startForeground(PRACTICE_NOTIFICATION_ID, notification, serviceType);
    }
}
