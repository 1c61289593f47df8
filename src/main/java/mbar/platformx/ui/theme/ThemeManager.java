package mbar.platformx.ui.theme;

import android.content.Intent;

import d.a.resources.ResourceHelper;
import mbar.platformx.ui.activities.MbarBaseActivity;

public class ThemeManager 
{
    public static final Theme darkTheme  = new DarkTheme();
    public static final Theme lightTheme = new LightTheme();
    
    /**
     * Dark is the default until PropCalcApplication.onCreate reads the saved preference.
     */
    private static Theme currentTheme = darkTheme;

    /**
     * Applies the activity's theme style to it.
     * @param activity The activity to apply the theme to.
     */
    public static void applyTheme(MbarBaseActivity activity)
    {
        // The style resource comes from the activity's bar style, not from currentTheme.
        activity.setTheme(activity.getBarStyle());
    }

    /**
     *
     * @return Currently active application theme.
     */
    public static Theme getTheme()
    {
        return currentTheme;
    }

    public static void switchTheme(MbarBaseActivity activity, Theme theme)
    {
        // The theme is stored before the restart so the new activity instance picks it up while
        // being created.
        setTheme(theme);
        activity.finish();
        // Recreating the same activity class is what makes the new theme visible; the running
        // instance keeps its old styles.
        activity.startActivity(new Intent(activity, activity.getClass()));
        activity.overridePendingTransition(android.R.anim.fade_in,  android.R.anim.fade_out);
    }

    public static void setTheme(Theme theme)
    {
        // A null theme falls back to dark, so getTheme never returns null.
        currentTheme = (theme == null) ? darkTheme : theme;
        // Cached resources must be resolved again for the new theme
        ResourceHelper.clearAttrCache();
        // Color filters built for the old theme would otherwise be reused with stale colors.
        ResourceHelper.clearColorFilters();
    }
}
