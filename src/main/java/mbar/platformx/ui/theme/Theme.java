package mbar.platformx.ui.theme;

/**
 * A theme as three styles; an activity is given the style that matches the bar it shows.
 */
public abstract class Theme
{
    private final int defaultBarSize;
    private final int noTitleBarSize;

    protected Theme(int primary, int secondary, int tertiary)
    {
        defaultBarSize = primary;
        noTitleBarSize = secondary;
    }

    /**
     * The style for an activity with the default bar.
     */
    public int getDefaultBarSize()
    {
        return defaultBarSize;
    }

    /**
     * The style for an activity without a title bar.
     */
    public int getNoTitleBarSize()
    {
        return noTitleBarSize;
    }
}
