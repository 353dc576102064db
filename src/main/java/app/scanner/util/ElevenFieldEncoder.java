/*
 * Supplies one shared object for the d_2 interface. When the class is first loaded, it runs a
 * registration step eleven times, once for each field number from 1 to 11. Each step pairs
 * ProtoField.class with a FieldTag of that number and Visibility.DEFAULT, passes the pair to
 * a0_2.m, and hands the result to a0_2.s.
 */
package app.scanner.util;

import U3.d_2;
import U3.e_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.a0_2;

public final class ElevenFieldEncoder implements d_2 {

    /**
     * The class has no instance fields, so this single object can serve every caller.
     */
    public static final ElevenFieldEncoder INSTANCE = new ElevenFieldEncoder();

    static {
        a0_2.s(a0_2.m(ProtoField.class, new FieldTag(1, Visibility.DEFAULT)));
        a0_2.s(a0_2.m(ProtoField.class, new FieldTag(2, Visibility.DEFAULT)));
        a0_2.s(a0_2.m(ProtoField.class, new FieldTag(3, Visibility.DEFAULT)));
        a0_2.s(a0_2.m(ProtoField.class, new FieldTag(4, Visibility.DEFAULT)));
        a0_2.s(a0_2.m(ProtoField.class, new FieldTag(5, Visibility.DEFAULT)));
        a0_2.s(a0_2.m(ProtoField.class, new FieldTag(6, Visibility.DEFAULT)));
        a0_2.s(a0_2.m(ProtoField.class, new FieldTag(7, Visibility.DEFAULT)));
        a0_2.s(a0_2.m(ProtoField.class, new FieldTag(8, Visibility.DEFAULT)));
        a0_2.s(a0_2.m(ProtoField.class, new FieldTag(9, Visibility.DEFAULT)));
        a0_2.s(a0_2.m(ProtoField.class, new FieldTag(10, Visibility.DEFAULT)));
        a0_2.s(a0_2.m(ProtoField.class, new FieldTag(11, Visibility.DEFAULT)));
    }

    @Override
    public final void encode(Object obj, Object context) {
        if (obj == null) {
            e_2 encoderContext = (e_2) context;
            throw null;
        }
        throw new ClassCastException();
    }
}
