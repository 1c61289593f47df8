/*
 * Receives true when the keyboard is judged open, false when closed.
 */
package mbar.platformx.ui.keyboard;

@FunctionalInterface
public interface KeyboardVisibilityListener {
    void onKeyboardVisibilityChanged(boolean visible);
}
