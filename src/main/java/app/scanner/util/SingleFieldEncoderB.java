/*
 * Provides one shared d_2 object. Class loading runs a single registration step, which builds
 * FieldTag 1 with Visibility.DEFAULT for ProtoField.class through a0_2.m and passes the result to
 * a0_2.s.
 */
package app.scanner.util;

import U3.d_2;
import U3.e_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.a0_2;

public final class SingleFieldEncoderB implements d_2 {

    public static final SingleFieldEncoderB INSTANCE = new SingleFieldEncoderB();

    static {
        a0_2.s(a0_2.m(ProtoField.class, new FieldTag(1, Visibility.DEFAULT)));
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
