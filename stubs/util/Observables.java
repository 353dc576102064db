// Stand-in for WebRTC internals: only what KindDispatcher uses.
package util;

import java.util.ArrayList;
import java.util.List;

import pipeline.Provider;

public final class Observables {
    public static Iterable map(Iterable items, Provider mapper) {
        List mapped = new ArrayList();
        for (Object item : items) {
            mapped.add(mapper.apply(item));
        }
        return mapped;
    }
}
