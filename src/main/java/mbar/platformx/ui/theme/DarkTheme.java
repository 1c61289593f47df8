/*
 * Builds the dark Theme from the three dark style values in ThemeStyles.
 */
package mbar.platformx.ui.theme;

public final class DarkTheme extends Theme
{
    public DarkTheme() 
    { 
    	super(lib.core.ThemeStyles.darkPrimary, lib.core.ThemeStyles.darkSecondary, lib.core.ThemeStyles.darkTertiary);
    }
}
