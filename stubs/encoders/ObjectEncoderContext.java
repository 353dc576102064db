// Stand-in for Firebase encoders' ObjectEncoderContext (packed name): only what the ConfigEncoders use.
package encoders;

public interface ObjectEncoderContext {
}
