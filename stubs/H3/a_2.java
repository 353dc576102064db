// Stand-in for Play's update info: the availability status, the update flow's pending intent (b) and whether it was used (c).
package H3;

import android.app.PendingIntent;

public final class a_2 {
    public final int availability;
    public final PendingIntent b;
    public boolean c;

    public a_2(int availability, PendingIntent b) {
        this.availability = availability;
        this.b = b;
    }
}
