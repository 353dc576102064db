// Stand-in for ML Kit's bundled encoder/field-descriptor helpers: only what the field encoders and MultiplexHandler call.
package com.google.android.gms.internal.mlkit_vision_barcode_bundled;

import java.util.Collections;
import java.util.Map;

public final class a0_2 {
    public static Map m(Class type, Object annotation) {
        return Collections.singletonMap(type, annotation);
    }

    public static Object s(Object properties) {
        return properties;
    }

    /** A channel name: the name followed by its suffix. */
    public static String i(String name, String suffix) {
        return name + suffix;
    }
}
