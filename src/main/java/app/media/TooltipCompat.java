/*
 * Sets or clears a view's tooltip: API 26 and later delegate to TooltipApi26, while older versions
 * work with TooltipHandler's shared pending and active handlers.
 */
package app.media;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import widget.TooltipApi26;
import widget.TooltipHandler;

public abstract class TooltipCompat {
    public static void setTooltipText(View view, CharSequence charSequence) {
        if (Build.VERSION.SDK_INT >= 26) {
            TooltipApi26.setTooltipText(view, charSequence);
            return;
        }
        TooltipHandler pending = TooltipHandler.pendingHandler;
        // A pending handler for this same view is dropped before the new text is applied.
        if (pending != null && pending.anchorView == view) {
            TooltipHandler.setPending(null);
        }
        if (TextUtils.isEmpty(charSequence)) {
            TooltipHandler active = TooltipHandler.activeHandler;
            if (active != null && active.anchorView == view) {
                active.hide();
            }
            // Empty or null text also removes the long-click and hover listeners, leaving none on
            // the view.
            view.setOnLongClickListener(null);
            view.setLongClickable(false);
            view.setOnHoverListener(null);
            return;
        }
        new TooltipHandler(view, charSequence);
    }
}
