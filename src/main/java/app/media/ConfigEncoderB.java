/*
 * Singleton encoder whose class initializer registers four field tags, numbered 1 to 4 with the
 * default integer encoding, each handed to a0_2.s as an annotation map; encode throws for every
 * input, a NullPointerException for null.
 */
package app.media;

import annotations.AnnotationMaps;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.a0_2;
import encoders.ObjectEncoder;
import encoders.ObjectEncoderContext;

public final class ConfigEncoderB implements ObjectEncoder {
    public static final ConfigEncoderB INSTANCE = new ConfigEncoderB();

    static {
        Class<FieldTag> cls = FieldTag.class;
        IntEncoding encoding = IntEncoding.DEFAULT;
        a0_2.s(AnnotationMaps.of(cls, new FieldTagImpl(1, encoding)));
        Class<FieldTag> cls2 = FieldTag.class;
        IntEncoding encoding2 = IntEncoding.DEFAULT;
        a0_2.s(AnnotationMaps.of(cls2, new FieldTagImpl(2, encoding2)));
        Class<FieldTag> cls3 = FieldTag.class;
        IntEncoding encoding3 = IntEncoding.DEFAULT;
        a0_2.s(AnnotationMaps.of(cls3, new FieldTagImpl(3, encoding3)));
        Class<FieldTag> cls4 = FieldTag.class;
        IntEncoding encoding4 = IntEncoding.DEFAULT;
        a0_2.s(AnnotationMaps.of(cls4, new FieldTagImpl(4, encoding4)));
    }

    @Override
    public void encode(Object value, Object output) {
        if (value == null) {
            // The output cast comes first, so an output that is not an ObjectEncoderContext turns
            // the null case into a ClassCastException.
            ObjectEncoderContext context = (ObjectEncoderContext) output;
            // A null value cannot be encoded.
            throw null;
        }
        // Any non-null value reaches this throw.
        throw new ClassCastException();
    }
}
