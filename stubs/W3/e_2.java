// Stand-in for Firebase encoders' JSON encoder: only what MultiplexHandler calls.
package W3;

import java.io.Writer;

public final class e_2 {
    public final Writer b;

    public e_2(Writer writer, Object objectEncoders, Object valueEncoders, Object fallbackEncoder, Object ignoreNullValues) {
        this.b = writer;
    }

    /** Encodes the value; no encoders are registered here, so nothing is written. */
    public void a(Object value) {
    }

    public void c() {
    }
}
