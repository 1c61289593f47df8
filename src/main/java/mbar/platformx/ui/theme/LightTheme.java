/*
 * Builds the light Theme from the three light style values in ThemeStyles.
 */
package mbar.platformx.ui.theme;

public final class LightTheme extends Theme
{
    public LightTheme() 
    { 
    	super(lib.core.ThemeStyles.lightPrimary, lib.core.ThemeStyles.lightSecondary, lib.core.ThemeStyles.lightTertiary);
    }
}
