package mbar.platformx.data;

import android.content.Context;

/**
 * A database module to holds common settings.
 *
 */
final class SettingsModule extends DatabaseModule
{
    public SettingsModule(Context context)
    {
        // Upgrade scripts are loaded as numbered string resources: version_1, version_2 and so on.
        super(context, "platformx_sql_dbsettings_version_%d");
    }
}
