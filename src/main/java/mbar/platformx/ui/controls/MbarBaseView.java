package mbar.platformx.ui.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleableRes;

import app.util.Logger;
import app.util.Logs;

/**
 * A base view which is used for all views.
 */
public abstract class MbarBaseView extends LinearLayout implements Logger {

    /**
     * The content view, which has been inflated by the layout and attributes.
     */
    private View contentView = null;
    /**
     * A state bundle kept by this view.
     */
    @NonNull
    protected final Bundle savedState = new Bundle();

    /**
     * Create a new Mbar view by using an attribute set and call {@link #onViewInflated(View)} when complete.
     *
     * @param context The context.
     * @param attrs   The attributes.
     */
    public MbarBaseView(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
        // This is called from the constructor, so subclass overrides of the hooks run before the
        // subclass's own fields are initialised.
        readAttributes(attrs, 0, 0);
    }

    /**
     * This method is invoked to read the attributes from the given theme and attribute set.
     *
     * @param attrs  The set of attributes. Can be {@code null}.
     * @param defStyleAttr Default style attributes.
     * @param defStyleRes Default style resources.
     */
    private void readAttributes(@Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray typedArray;
        if (attrs != null && getStyleableRes() != null) {
            // Theme values are resolved with no default style, because defStyleAttr and defStyleRes
            // are both 0 here.
            typedArray = getContext().getTheme().obtainStyledAttributes(attrs, getStyleableRes(), defStyleAttr, defStyleRes);
        } else {
            typedArray = null;
        }

        // The layout is resolved while the TypedArray is still open, because it is recycled right
        // after and must not be read again.
        @LayoutRes int layoutRes = resolveLayoutRes(typedArray);

        if (typedArray != null) {
            typedArray.recycle();
        }

        if (layoutRes != 0) {
            // The layout is inflated into this view, so the returned value is this view itself and
            // not the root of the layout.
            contentView = inflate(getContext(), layoutRes, this);
        }

        // This hook is always called, with null when the layout id is 0, so an override must
        // handle a null content view.
        onViewInflated(contentView);
    }

    /**
     * The styleable resources, which shall be used for reading the attrs.
     *
     * @return The styleable resources.
     */
    @StyleableRes
    protected abstract int[] getStyleableRes();

    /**
     * This method is called when the view has been completely inflated (and the layout resource resolved). The method
     * calls {@link #setupViews()} and {@link #applyDefaults()}, in order to setup the recently inflated view
     * appropriately. Sub classes are encouraged to overwrite this method.
     *
     * @param contentView The view which has been inflated.
     */
    protected void onViewInflated(@Nullable View contentView) {
        this.setupViews();
        this.applyDefaults();
    }

    /**
     * Setup the views using the current context and attributes.
     * <p>
     * Subclasses are encouraged to overwrite this method.
     */
    protected void setupViews() {
        // EMPTY
    }

    /**
     * Apply the default state after inflation using the current context and attributes. This method is called after {@link #setupViews()}.
     *
     * <p>
     * Subclasses are encouraged to overwrite this method.
     */
    protected void applyDefaults() {
        // EMPTY
    }

    /**
     * Returns the layout resource which shall be applied to this view.
     *
     * @return The layout resource which shall be applied to this view.
     */
    @LayoutRes
    protected abstract int resolveLayoutRes(@Nullable TypedArray typedArray);

    @Override
    public String getLogTag() {
        return Logs.tagOf(this);
    }

    @Override
    public void info(String format, Object... vararg) {
        Logs.info(this, format, vararg);
    }

    @Override
    public void error(String format, Object... vararg) {
        Logs.error(this, format, vararg);
    }

    @Override
    public void logException(Throwable exception) {
        Logs.logException(this, exception);
    }

    /**
     * Return the content view inflated for this {@link MbarBaseView}.
     *
     * @return The content view or {@code null}.
     */
    protected View getView() {
        return contentView;
    }

    @SuppressWarnings("SameParameterValue")
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // setupViews runs again each time the view is attached to a window, in addition to the
        // first run during inflation, so an override must be safe to repeat.
        setupViews();
    }

    @Override
    public void debug(String format, Object... vararg) {
        Logs.debug(this, format, vararg);
    }

    @Override
    public void warn(String format, Object... vararg) {
        Logs.warn(this, format, vararg);
    }

    @Override
    public void errorWithCause(Throwable exception, String format, Object... vararg) {
        Logs.errorWithCause(this, exception, format, vararg);
    }
}
