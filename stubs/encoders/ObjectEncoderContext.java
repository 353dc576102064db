// Stand-in for Firebase encoders' ObjectEncoderContext: only what the ConfigEncoders use.
package encoders;

public interface ObjectEncoderContext {
}
