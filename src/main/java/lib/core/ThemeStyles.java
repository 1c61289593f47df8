/*
 * Names three styles each for the dark and the light theme, taken from the core R class. They
 * follow the primary, secondary, tertiary order of the Theme constructor's parameters.
 */
package lib.core;

import common.core.R;

/**
 * The styles of the dark and the light theme.
 */
public final class ThemeStyles
{
    public static final int darkPrimary = R.style.Mbar_Dark_Primary;
    public static final int darkSecondary = R.style.Mbar_Dark_Secondary;
    public static final int darkTertiary = R.style.Mbar_Dark_Tertiary;
    public static final int lightPrimary = R.style.Mbar_Light_Primary;
    public static final int lightSecondary = R.style.Mbar_Light_Secondary;
    public static final int lightTertiary = R.style.Mbar_Light_Tertiary;
}
