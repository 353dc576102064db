// Stand-in for AppCompat's pre-API-26 tooltip handler: only what TooltipCompat calls.
package widget;

import android.view.MotionEvent;
import android.view.View;

public final class TooltipHandler implements View.OnLongClickListener, View.OnHoverListener {
    public static TooltipHandler pendingHandler;
    public static TooltipHandler activeHandler;
    public final View anchorView;

    public TooltipHandler(View anchorView, CharSequence tooltipText) {
        this.anchorView = anchorView;
        anchorView.setOnLongClickListener(this);
        anchorView.setOnHoverListener(this);
    }

    public static void setPending(TooltipHandler handler) {
        pendingHandler = handler;
    }

    public void hide() {
        if (activeHandler == this) {
            activeHandler = null;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Shows nothing and returns false, while AppCompat's handler shows the tooltip and returns
        // true.
        return false;
    }

    @Override
    public boolean onHover(View view, MotionEvent event) {
        return false;
    }
}
