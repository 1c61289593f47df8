/*
 * Stores boolean and integer settings as rows of the settings table, keyed by an activity string,
 * a namespace and the setting name. Each lookup selects the matching SettingRecord or builds a new
 * unsaved one. Reads fall back to the caller's default when no row exists, and writes save the
 * record by inserting or updating it. Creating an instance rewrites the static database name that
 * every new SettingRecord is built against, so the most recently created instance decides the
 * database for records made afterwards.
 */
package mbar.platformx.data;

import android.app.Activity;

import app.util.SqlArgs;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes simple settings stored in the settings table.
 *
 */
public class ActivitySettings
{
    private boolean batched = false;
    private final List<KeyedSetting> pending = new ArrayList<>();
    private final Activity activity;

    protected ActivitySettings(Activity activity, String databaseName)
    {
        // Ensure we are using the correct database.
        SettingRecord.sharedDatabaseName = databaseName;
        this.activity = activity;
    }

    private String boolToString(boolean value)
    {
        return value ? "1" : "0";
    }

    private SettingRecord findOrCreateSetting(String activity, String key)
    {
        // A newly built record keeps row id -1, which the getters use to tell "not stored" from a
        // stored value.
        SettingRecord setting = DatabaseRecord.select(SettingRecord.class, "ACTIVITY=? AND SETTINGTYPE=? AND NAME=?", buildArgs(activity, key)).first();

        if (setting == null)
        {
            setting = new SettingRecord()
                    .setActivity(activity)
                    .setSettingType(getNamespace())
                    .setName(key);
        }

        return setting;
    }

    public static ActivitySettings getDefault()
    {
        return forName("");
    }

    private String[] buildArgs(String activity, String key)
    {
        // The arguments follow the placeholder order in the query: activity, namespace, then name.
        return SqlArgs.of(activity, getNamespace(), key);
    }

    private KeyedSetting addPending(String namespace, String name, String value)
    {
        KeyedSetting setting = new KeyedSetting(value);

        setting.setActivity(namespace)
                .setSettingType(getNamespace())
                .setName(name);

        pending.add(setting);
        return setting;
    }

    private boolean stringToBool(String value)
    {
        // Only "1" reads as true, matching what boolToString writes.
        return value.equals("1");
    }

    public static ActivitySettings forActivity(Activity activity)
    {
        return new ActivitySettings(activity, "");
    }

    public static ActivitySettings forName(String databaseName)
    {
        return new ActivitySettings(null, databaseName);
    }

    public boolean getBoolean(String key, boolean defaultValue)
    {
        SettingRecord setting = findOrCreateSetting("", key);
        // E.g. a stored "0" gives false, while a missing row gives defaultValue.
        return (setting.getRowId() >= 0 ? stringToBool(setting.getStringValue()) : defaultValue);
    }

    public int getInt(String key, int defaultValue)
    {
        SettingRecord setting = findOrCreateSetting("", key);
        // The value is stored as a long and narrowed to int here, so values outside the int range
        // wrap.
        return (int) (setting.getRowId() >= 0 ? setting.getLongValue() : defaultValue);
    }

    protected String getNamespace()
    {
        // "A" for activity.
        return "A";
    }

    public ActivitySettings putBoolean(String key, boolean val)
    {
        // When batched, the value goes onto the pending list instead of being written at once.
        if (batched)
        {
            // "B" for boolean.
            addPending("", key, "B")
                    .setStringValue(boolToString(val));
        }
        else
        {
            // save inserts the record when it is new and updates its row otherwise.
            findOrCreateSetting("", key)
                    .setStringValue(boolToString(val))
                    .save();
        }

        return this;
    }

    public ActivitySettings putInt(String key, int val)
    {
        if (batched)
        {
            // "I" for integer.
            addPending("", key, "I")
                    .setLongValue(val);
        }
        else
        {
            findOrCreateSetting("", key)
                    .setLongValue(val)
                    .save();
        }

        return this;
    }
}
