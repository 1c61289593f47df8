/*
 * Tracks soft-keyboard visibility by watching a view's height on each global layout, and shows or
 * hides the keyboard. A static map keeps one layout listener per view, so adding again replaces
 * the old listener and removing detaches it. Show and hide use the window insets controller on API
 * 30 and up, and InputMethodManager below that.
 */
package mbar.platformx.ui.keyboard;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.inputmethod.InputMethodManager;

import app.util.Logger;
import app.util.Logs;

import java.util.HashMap;
import java.util.Map;

public class KeyboardUtils {
    
    /**
     * An entry, and the view that keys it, stays referenced until removeKeyboardListener runs for
     * that view.
     */
    private final static Map<View, ViewTreeObserver.OnGlobalLayoutListener> listeners = new HashMap<>();

    public static void addKeyboardListener(View view, KeyboardVisibilityListener listener) {
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new KeyboardListener(view, listener);

        // Detaches the earlier listener so each view reports through at most one.
        if (listeners.containsKey(view))
            view.getViewTreeObserver().removeOnGlobalLayoutListener(listeners.get(view));

        listeners.put(view, layoutListener);

        view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public static void removeKeyboardListener(View view) {
        if (listeners.containsKey(view)) {
            try {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(listeners.get(view));

                // Removed from the map only when detaching did not throw.
                listeners.remove(view);
            }
            catch (Exception ignored) {}
        }
    }

    public static void setActivityKeyboardVisible(Activity activity, boolean show) {
        try {
            // Uses the focused view; with no focus, getCurrentFocus returns null and nothing
            // happens.
            setKeyboardVisible(activity.getCurrentFocus(), show);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void setKeyboardVisible(View view, boolean show) {
        if (view != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (show)
                        view.getWindowInsetsController().show(WindowInsets.Type.ime());
                    else
                        view.getWindowInsetsController().hide(WindowInsets.Type.ime());

                }
                else {
                    final InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);

                    if (manager != null) {
                        // Showing targets this view, while hiding needs only its window token.
                        if (show)
                            manager.showSoftInput(view, 0);
                        else
                            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private static class KeyboardListener implements Logger, ViewTreeObserver.OnGlobalLayoutListener {

        private final View view;
        private final KeyboardVisibilityListener visibilityListener;
        /**
         * 0 means no layout has been seen yet, which selects the initial report below.
         */
        private int lastHeight = 0;

        /**
         * startHidden sets the first report; keyboardVisible is overwritten by that report before
         * any comparison.
         */
        private boolean startHidden = true, keyboardVisible = true;

        public KeyboardListener(View view, KeyboardVisibilityListener visibilityListener) {
            debug("Constructed KeyboardListener: viewHeight=%d;", view.getHeight());

            this.view = view;
            this.visibilityListener = visibilityListener;
        }

        @Override
        public String getLogTag() {
            return Logs.tagOf(this);
        }

        @Override
        public void info(String format, Object... params) {
            Logs.info(this, format, params);
        }

        @Override
        public void error(String format, Object... params) {
            Logs.error(this, format, params);
        }

        @Override
        public void logException(Throwable error) {
            Logs.logException(this, error);
        }

        @Override
        public void onGlobalLayout() {
            // A shrinking height reads as the keyboard opening and a growing one as it closing,
            // and keyboardVisible stops repeats. Example with startHidden true: heights 1800,
            // 1100, 1000, 1800 report false, true, nothing, false.
            int newHeight = view.getHeight();

            if (newHeight != lastHeight)
                debug("KeyboardListener.onGlobalLayout.onHeightChanged: previousHeight=%d; newHeight=%d;", lastHeight, newHeight);

            if (lastHeight != 0) {
                if (lastHeight > newHeight && !keyboardVisible) {
                    debug("Raising onKeyboardVisibilityChanged: visible=true;");
                    visibilityListener.onKeyboardVisibilityChanged(true);
                    keyboardVisible = true;
                }
                else if (lastHeight < newHeight && keyboardVisible) {
                    debug("Raising onKeyboardVisibilityChanged: visible=false;");
                    visibilityListener.onKeyboardVisibilityChanged(false);
                    keyboardVisible = false;
                }

                // Updated on every layout, so each change is measured against the previous layout,
                // not the first.
                lastHeight = newHeight;
            }
            else {
                // With startHidden false the stored height is one less, so a next layout of the
                // same height counts as growth and reports hidden. With startHidden true and a
                // height of 0, lastHeight stays 0 and each layout repeats this initial report.
                lastHeight = newHeight + (startHidden ? 0 : -1);

                debug("Raising initial onKeyboardVisibilityChanged: visible=%b;", !startHidden);
                visibilityListener.onKeyboardVisibilityChanged(keyboardVisible = !startHidden);
            }
        }

        @Override
        public void debug(String format, Object... params) {
            Logs.debug(this, format, params);
        }

        @Override
        public void warn(String message, Object... params) {
            Logs.warn(this, message, params);
        }

        @Override
        public void errorWithCause(Throwable cause, String message, Object... params) {
            Logs.errorWithCause(this, cause, message, params);
        }
    }

}
