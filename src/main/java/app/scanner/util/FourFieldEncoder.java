/*
 * Exposes one shared object for the d_2 interface. Loading the class runs four registration steps,
 * for field numbers 1 to 4. Each pairs ProtoField.class with a FieldTag and Visibility.DEFAULT
 * through a0_2.m, then passes the result to a0_2.s.
 */
package app.scanner.util;

import U3.d_2;
import U3.e_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.a0_2;

public final class FourFieldEncoder implements d_2 {

    public static final FourFieldEncoder INSTANCE = new FourFieldEncoder();

    static {
        a0_2.s(a0_2.m(ProtoField.class, new FieldTag(1, Visibility.DEFAULT)));
        a0_2.s(a0_2.m(ProtoField.class, new FieldTag(2, Visibility.DEFAULT)));
        a0_2.s(a0_2.m(ProtoField.class, new FieldTag(3, Visibility.DEFAULT)));
        a0_2.s(a0_2.m(ProtoField.class, new FieldTag(4, Visibility.DEFAULT)));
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
