// Stand-in for Firebase encoders' protobuf field annotation value: only what the ConfigEncoders call.
package app.media;

public final class FieldTagImpl implements FieldTag {
    public FieldTagImpl(int tag, IntEncoding intEncoding) {
    }
}
