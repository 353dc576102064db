// Stand-in for Firebase encoders' ObjectEncoderContext as bundled in ML Kit: only what the field encoders use.
package U3;

public interface e_2 {
}
