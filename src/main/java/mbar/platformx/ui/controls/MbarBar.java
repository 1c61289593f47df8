package mbar.platformx.ui.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import common.core.R;
import d.a.rating.AppLinks;
import d.a.resources.ResourceHelper;

/**
 * An MBAR bar. The layout resource is extracted from the attribute set in order to set on the right layout.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class MbarBar extends MbarBaseView {

    /**
     * The size of the bar.
     */
    private int barSize;
    /**
     * {@code true} if the title bar is visible.
     */
    private boolean titleBarVisible;


    /**
     * Create a new MBAR bar with the given context and attributes.
     *
     * @param context The context.
     * @param attrs   The attributes.
     */
    public MbarBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Bind the Contact, Homepage, PlayStore and RateApp buttons by setting the appropriate onClick listeners on them.
     */
    private void bindButtons() {
        // The first pass binds the regular button ids and the second binds the "_small" ones.
        // Whichever layout was inflated, only the ids it actually contains are found, and the
        // missing ones are skipped by the null checks.
        for (int i = 0; i < 2; i++) {
            String keyPostfix = i == 0 ? "" : "_small";

            View contactButton = findViewById(ResourceHelper.getResourceId(getContext(), "mbar_contact_button" + keyPostfix, "id"));
            if (contactButton != null) contactButton.setOnClickListener(this::onContactClick);

            View homepageButton = findViewById(ResourceHelper.getResourceId(getContext(), "mbar_homepage_button" + keyPostfix, "id"));
            if (homepageButton != null) homepageButton.setOnClickListener(this::onHomepageClick);

            View playStoreButton = findViewById(ResourceHelper.getResourceId(getContext(), "mbar_playstore_button" + keyPostfix, "id"));
            if (playStoreButton != null) playStoreButton.setOnClickListener(this::onPlayStoreClick);

            View rateAppButton = findViewById(ResourceHelper.getResourceId(getContext(), "mbar_rate_app_button" + keyPostfix, "id"));
            if (rateAppButton != null) rateAppButton.setOnClickListener(this::onRateAppClick);
        }
    }

    /**
     * Update the visibility of the title bar for the current bar size.
     */
    private void updateTitleBarVisibility() {
        // barSize 0 selects the regular layout and 1 selects the small one. Any other value
        // inflates nothing, so there is no title bar to toggle.
        switch (barSize) {
            case 0:
                // This throws if the inflated layout does not contain this id.
                findViewById(R.id.mbar_bar_title_bar).setVisibility(titleBarVisible ? VISIBLE : GONE);
                break;
            case 1:
                findViewById(R.id.mbar_bar_small_title_bar).setVisibility(titleBarVisible ? VISIBLE : GONE);
                break;
            default:
                // Nothing to do
                break;
        }
    }

    @Override
    protected int resolveLayoutRes(@Nullable TypedArray typedArray) {
        if (typedArray != null) {
            // This runs from the superclass constructor, so the fields have no initializers that
            // would overwrite the values read here.
            barSize = typedArray.getInt(R.styleable.MbarBar_barSize, 0);
            titleBarVisible = typedArray.getBoolean(R.styleable.MbarBar_titleBarVisible, true);
        }
        switch (barSize) {
            case 0:
                return R.layout.mbar_bar;
            case 1:
                return R.layout.mbar_bar_small;
            default:
                // Returning 0 tells MbarBaseView to skip inflation.
                return 0;
        }
    }

    @Override
    protected void onViewInflated(View contentView) {
        // This replaces the base hook and does not call super, so setupViews and applyDefaults are
        // not run at inflation for this bar.
        updateTitleBarVisibility();
        bindButtons();
    }

    /**
     * Perform actions when the contact button is clicked.
     *
     * @param view The button.
     */
    @SuppressWarnings("UnusedParameters")
    public void onContactClick(View view) {
        // The contact call is made with two empty strings.
        AppLinks.of(view.getContext()).sendFeedback("", "");
    }

    /**
     * Return the barSize.
     *
     * @return The barSize.
     */
    public int getBarSize() {
        return barSize;
    }

    @Override
    protected int[] getStyleableRes() {
        return R.styleable.MbarBar;
    }

    /**
     * Perform actions when the homepage button is clicked.
     *
     * @param view The button.
     */
    @SuppressWarnings("UnusedParameters")
    public void onHomepageClick(View view) {
        AppLinks.of(view.getContext()).openWebsite();
    }

    /**
     * Perform actions when the play store button is clicked.
     *
     * @param view The button.
     */
    @SuppressWarnings("UnusedParameters")
    public void onPlayStoreClick(View view) {
        AppLinks.of(view.getContext()).openStore();
    }

    /**
     * Set the title bar visibility.
     *
     * @param visibility The visibility.
     */
    public void setTitleBarVisibility(boolean visibility) {
        titleBarVisible = visibility;
        updateTitleBarVisibility();
    }

    /**
     * Perform actions when the rate app button is clicked.
     *
     * @param view The button.
     */
    @SuppressWarnings("UnusedParameters")
    public void onRateAppClick(View view) {
        AppLinks.of(view.getContext()).openStore();
    }
}
