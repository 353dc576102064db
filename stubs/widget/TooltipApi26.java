// Stand-in for AppCompat's API 26 tooltip helper: only what TooltipCompat calls.
package widget;

import android.view.View;

public final class TooltipApi26 {
    public static void setTooltipText(View view, CharSequence tooltipText) {
        view.setTooltipText(tooltipText);
    }
}
