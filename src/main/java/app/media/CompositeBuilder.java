/*
 * Collapses request binders into one: none gives an empty binder, one comes back unchanged, and
 * two or more are wrapped in a composite.
 */
package app.media;

import core.EmptyRequestBinder;
import core.RequestBinder;
import impl.CompositeRequestBinder;

import java.util.Arrays;
import java.util.List;

public abstract class CompositeBuilder {
    public static RequestBinder combine(RequestBinder... binders) {
        List list = Arrays.asList(binders);
        return list.isEmpty() ? new EmptyRequestBinder() : list.size() == 1 ? (RequestBinder) list.get(0) : new CompositeRequestBinder(list);
    }
}
