/*
 * Builds a Snackbar, then uses reflection on the Snackbar class to reach its AccessibilityManager
 * and sets that manager's mIsEnabled field to false. If any reflective step fails, the error is
 * printed and the Snackbar is returned unchanged.
 */
package be.obrevik.prochainbus.views.notifications;

import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import java.lang.reflect.Field;

public class SnackbarHack {

    /**
     * Creates a Snackbar and, through reflection, disables the accessibility manager
     * that the Snackbar instance uses.
     */

    public static Snackbar make(@NonNull View view, int text, int duration) {
        Snackbar snackbar = Snackbar.make(view, text, duration);

        try {
            Field mAccessibilityManagerField = Snackbar.class.getDeclaredField(
                    "mAccessibilityManager");
            mAccessibilityManagerField.setAccessible(true);

            AccessibilityManager mAccessibilityManager =
                    (AccessibilityManager) mAccessibilityManagerField.get(snackbar);

            // getDeclaredField only looks at the runtime class itself, so it fails if the field is
            // declared on a superclass.
            Field mIsEnabledField = mAccessibilityManager.getClass().getDeclaredField("mIsEnabled");
            mIsEnabledField.setAccessible(true);

            mIsEnabledField.setBoolean(mAccessibilityManager, false);
            mAccessibilityManagerField.set(snackbar, mAccessibilityManager);
        } catch (Exception ignored) {
            // Any failure leaves the Snackbar still usable, with its accessibility state
            // untouched.
            ignored.printStackTrace();
        }

        return snackbar;
    }
}
