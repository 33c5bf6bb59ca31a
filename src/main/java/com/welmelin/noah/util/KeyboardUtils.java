package com.welmelin.noah.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

/**
 * Tells when the soft keyboard shows or hides over an activity, from the insets its window gets.
 */
public class KeyboardUtils {

    public interface SoftKeyboardToggleListener {
        void onToggleSoftKeyboard(boolean isVisible);
    }

    /**
     * The listener is called on each change only, not for every insets pass. Below API 30 a bottom
     * inset of more than a quarter of the window counts as the keyboard.
     */
    public static void addKeyboardToggleListener(Activity activity, final SoftKeyboardToggleListener listener) {
        activity.getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            private boolean wasVisible = false;

            @Override
            public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
                boolean isVisible;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    isVisible = insets.isVisible(WindowInsets.Type.ime());
                } else {
                    isVisible = insets.getSystemWindowInsetBottom() > view.getHeight() / 4;
                }
                if (isVisible != wasVisible) {
                    wasVisible = isVisible;
                    listener.onToggleSoftKeyboard(isVisible);
                }
                return view.onApplyWindowInsets(insets);
            }
        });
    }
}
