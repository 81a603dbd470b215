package be.obrevik.prochainbus.views.itemdecoration;

import android.content.Context;

/**
 * Draws the theme's list divider (android:listDivider) under each row of a vertical list.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    /**
     * @param context context whose theme gives the divider
     */
    public DividerItemDecoration(Context context) {
        super(context, VERTICAL);
    }
}
