package mbar.platformx.data;

/**
 * This is a {@link SettingRecord} with a key included.
 *
 */
class KeyedSetting extends SettingRecord
{
    private final String key;

    public KeyedSetting(String key)
    {
        this.key = key;
    }
}
