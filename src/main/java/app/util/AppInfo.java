/*
 * Builds display strings for the running app: the name from a string resource looked up by name,
 * the version name from the package manager, and a label that joins the two with a space.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import d.a.resources.ResourceHelper;

public class AppInfo
{
    private static final Logger log = Logs.forClass(AppInfo.class);

    public static String getAppName(Context context)
    {
        return ResourceHelper.getStringByName(context, "app_name");
    }

    public static String getVersionName(Context context)
    {
        // The package looks itself up by its own name with no flags. On any failure the exception
        // is logged and control falls through to the fixed "1.0", so the method returns instead of
        // throwing.
        try
        {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            log.errorWithCause(e, "NameNotFoundException caught.");
        }
        catch (Exception e)
        {
            log.logException(e);
        }

        // If all else fails...
        return "1.0";
    }

    public static String getAppLabel(Context context)
    {
        // E.g. name "Notes" and version "2.1" give "Notes 2.1".
        return String.format("%s %s", getAppName(context), getVersionName(context));
    }
}
