// Stand-in for Firebase encoders' ObjectEncoder: only what the ConfigEncoders implement.
package encoders;

public interface ObjectEncoder {
    void encode(Object value, Object output);
}
