/*
 * Tests every index of the map against one elapsed-realtime reading and returns an A1.j_2 built
 * from 1, 0, the map length and the number of indices for which d returned true.
 */
package app.scanner.util;

import android.os.SystemClock;

public abstract class AvailabilityCounter {

    public static A1.j_2 summarize(z1.r_2 availabilityMap) {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        int length = availabilityMap.length();
        int excludedCount = 0;
        for (int index = 0; index < length; index++) {
            if (availabilityMap.d(index, elapsedRealtime)) {
                excludedCount++;
            }
        }
        return new A1.j_2(1, 0, length, excludedCount);
    }
}
