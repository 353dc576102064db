/*
 * Singleton encoder whose class initializer registers one field tag, number 1 with the default
 * integer encoding, through a0_2.s; encode always ends in an exception.
 */
package app.media;

import annotations.AnnotationMaps;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.a0_2;
import encoders.ObjectEncoder;
import encoders.ObjectEncoderContext;

public final class ConfigEncoderF implements ObjectEncoder {
    public static final ConfigEncoderF INSTANCE = new ConfigEncoderF();

    static {
        Class<FieldTag> cls = FieldTag.class;
        IntEncoding encoding = IntEncoding.DEFAULT;
        a0_2.s(AnnotationMaps.of(cls, new FieldTagImpl(1, encoding)));
    }

    @Override
    public void encode(Object value, Object output) {
        if (value == null) {
            // A wrongly typed output makes this cast throw ClassCastException before the null
            // throw.
            ObjectEncoderContext context = (ObjectEncoderContext) output;
            // A null value cannot be encoded.
            throw null;
        }
        throw new ClassCastException();
    }
}
