package mbar.platformx.ui.activities;

import android.os.Bundle;

/**
 * An activity without any title bar.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public abstract class MbarNoTitleBarActivity extends MbarBaseActivity {

    /**
     * {@inheritDoc}
     */
    @Override
    public int getBarStyle() {
        // This bar uses the theme's no-title style in place of the default bar style from the base
        // class.
        return getState().getNoTitleBarStyle();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature requests in setupWindow only take effect before any content is added,
        // so nothing in onCreate may set content before this point.
        super.onCreate(savedInstanceState);

        setupWindow();
    }
}
