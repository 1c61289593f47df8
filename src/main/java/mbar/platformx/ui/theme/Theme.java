package mbar.platformx.ui.theme;

/**
 * A theme as three styles; an activity is given the style that matches the bar it shows.
 */
public abstract class Theme
{
    private final int defaultBarStyle;
    private final int noTitleBarStyle;

    protected Theme(int primary, int secondary, int tertiary)
    {
        // The primary style serves activities with the default bar. The secondary style serves
        // activities without a title bar.
        defaultBarStyle = primary;
        noTitleBarStyle = secondary;
    }

    /**
     * The style for an activity with the default bar.
     */
    public int getDefaultBarStyle()
    {
        return defaultBarStyle;
    }

    /**
     * The style for an activity without a title bar.
     */
    public int getNoTitleBarStyle()
    {
        return noTitleBarStyle;
    }
}
