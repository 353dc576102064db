// Stand-in for Firebase encoders' annotation-property helper: only what the ConfigEncoders call.
package annotations;

import java.util.Collections;
import java.util.Map;

public final class AnnotationMaps {
    public static Map of(Class type, Object annotation) {
        return Collections.singletonMap(type, annotation);
    }
}
