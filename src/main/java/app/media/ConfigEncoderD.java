/*
 * Singleton encoder whose class initializer registers two field tags, numbered 1 and 2 with the
 * default integer encoding, through a0_2.s; encode throws for null and non-null values alike.
 */
package app.media;

import annotations.AnnotationMaps;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.a0_2;
import encoders.ObjectEncoder;
import encoders.ObjectEncoderContext;

public final class ConfigEncoderD implements ObjectEncoder {
    public static final ConfigEncoderD INSTANCE = new ConfigEncoderD();

    static {
        Class<FieldTag> cls = FieldTag.class;
        IntEncoding encoding = IntEncoding.DEFAULT;
        a0_2.s(AnnotationMaps.of(cls, new FieldTagImpl(1, encoding)));
        Class<FieldTag> cls2 = FieldTag.class;
        IntEncoding encoding2 = IntEncoding.DEFAULT;
        a0_2.s(AnnotationMaps.of(cls2, new FieldTagImpl(2, encoding2)));
    }

    @Override
    public void encode(Object value, Object output) {
        if (value == null) {
            // A wrongly typed output makes this cast throw ClassCastException before the null
            // throw is reached.
            ObjectEncoderContext context = (ObjectEncoderContext) output;
            // A null value cannot be encoded.
            throw null;
        }
        throw new ClassCastException();
    }
}
