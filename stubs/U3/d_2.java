// Stand-in for Firebase encoders' ObjectEncoder as bundled in ML Kit: only what the field encoders implement.
package U3;

public interface d_2 {
    void encode(Object value, Object context);
}
