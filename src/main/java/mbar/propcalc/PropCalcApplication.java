/*
 * Application class that names the database, registers the lifecycle observer and applies the
 * theme saved in preferences, where currentTheme 0 means dark and 1 means light.
 */
package mbar.propcalc;

import androidx.lifecycle.ProcessLifecycleOwner;

import mbar.platformx.ui.AppLifeCycleListener;
import mbar.platformx.ui.PlatformApplication;
import mbar.platformx.ui.activities.MbarBaseActivity;
import mbar.platformx.ui.theme.Theme;
import mbar.platformx.ui.theme.ThemeManager;

public class PropCalcApplication extends PlatformApplication
{
    @Override
    public String getDatabaseName()
    {
        return "app.db";
    }

    public void toggleTheme(MbarBaseActivity activity)
    {
        // Flips the value with 1 minus the stored value: a stored 0 gives 1 (light) and a stored 1
        // gives 0 (dark). The new value is saved before the theme changes.
        int currentTheme = 1 - getPreferences().getInt("currentTheme", 0);
        Theme selectedTheme = (currentTheme == 0) ? ThemeManager.darkTheme : ThemeManager.lightTheme;
        getPreferences().putInt("currentTheme", currentTheme);
        if( activity != null )
        {
            // With an activity, the theme is switched and that activity restarted; without one,
            // only the current theme changes.
            ThemeManager.switchTheme(activity, selectedTheme);
        }
        else
        {
            ThemeManager.setTheme(selectedTheme);
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Register observer for application lifecycle callbacks
        try
        {
            ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppLifeCycleListener());
        }
        catch(Exception e)
        {
            // A failed registration is logged, and startup continues.
            errorWithCause(e, "Exception caught getting Lifecycle observer.");
        }

        // A missing preference reads as 0, so the app starts with the dark theme.
        int currentTheme = getPreferences().getInt("currentTheme", 0);
        ThemeManager.setTheme( (currentTheme == 0) ? ThemeManager.darkTheme : ThemeManager.lightTheme );
    }
}
