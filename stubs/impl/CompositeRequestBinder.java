// Stand-in for CameraX's combined capture callback: only what CompositeBuilder calls.
package impl;

import core.RequestBinder;

import java.util.List;

public final class CompositeRequestBinder implements RequestBinder {
    public final List binders;

    public CompositeRequestBinder(List binders) {
        this.binders = binders;
    }
}
