// Stand-in for Firebase encoders' protobuf field annotation value (packed name): only what the ConfigEncoders call.
package app.media;

public final class FieldTagImpl implements FieldTag {
    public final int tag;
    public final IntEncoding intEncoding;

    public FieldTagImpl(int tag, IntEncoding intEncoding) {
        this.tag = tag;
        this.intEncoding = intEncoding;
    }
}
