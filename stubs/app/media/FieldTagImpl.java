// Stand-in for Firebase encoders' protobuf field annotation value (packed name): only what the ConfigEncoders call.
package app.media;

public final class FieldTagImpl implements FieldTag {
    public FieldTagImpl(int tag, IntEncoding intEncoding) {
    }
}
