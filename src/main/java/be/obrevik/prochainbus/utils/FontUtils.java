package be.obrevik.prochainbus.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Font helpers for the list rows.
 */
public final class FontUtils {

    /**
     * Sets the system Roboto family ("sans-serif") on the text view.
     */
    public static void setRobotoFont(Context context, TextView textView) {
        textView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
    }
}
