package be.obrevik.prochainbus.utils;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;

/**
 * Helpers for the look of a Toolbar.
 */
public final class ToolbarUtils {

    private ToolbarUtils() {
    }

    /**
     * Paints the title, the subtitle and the icons (navigation and overflow) of a toolbar in one
     * colour. Icons are mutated first, so the same icons elsewhere keep their colour.
     *
     * @param toolbar  toolbar to colour
     * @param color    colour to apply
     * @param activity activity showing the toolbar
     */
    public static void colorizeToolbar(Toolbar toolbar, int color, Activity activity) {
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        toolbar.setTitleTextColor(color);
        toolbar.setSubtitleTextColor(color);

        Drawable navigationIcon = toolbar.getNavigationIcon();
        if (navigationIcon != null) {
            navigationIcon.mutate().setColorFilter(colorFilter);
        }

        Drawable overflowIcon = toolbar.getOverflowIcon();
        if (overflowIcon != null) {
            overflowIcon.mutate().setColorFilter(colorFilter);
        }
    }
}
