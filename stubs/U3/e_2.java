// Stand-in for Firebase encoders' ObjectEncoderContext as bundled in ML Kit (packed name): only what the field encoders use.
package U3;

public interface e_2 {
}
