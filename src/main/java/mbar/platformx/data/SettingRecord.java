/*
 * Maps one row of the DB_SETTING table to fields. populate reads it from a cursor, and
 * toContentValues writes it back through the TableRecord insert and update paths. The database a
 * record targets is taken from the static sharedDatabaseName when the record is constructed.
 */
package mbar.platformx.data;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * The template setting record for exposing settings from the {@link SettingsModule database module}
 *
 */
class SettingRecord extends TableRecord
{
    /**
     * Read only in the constructor, so changing it later does not move records that already exist.
     * ActivitySettings sets it.
     */
    static String sharedDatabaseName = "";
    /**
     * Stays -1 until the row is loaded or inserted; save and ActivitySettings both test it.
     */
    private int id = -1;
    private String activity = "";
    private String settingType;
    private String name;
    private String stringValue = null;
    private long longValue = 0;
    private double doubleValue = 0;
    private byte[] blobValue = null;  // blob

    public SettingRecord()
    {
        super(sharedDatabaseName, "DB_SETTING");
    }

    @Override
    public int getId()
    {
        return id;
    }

    @Override
    protected void assignId(int id)
    {
        setId(id);
    }

    /**
     * Returns the same value as getId.
     */
    public int getRowId()
    {
        return id;
    }

    public long getLongValue()
    {
        return longValue;
    }

    public String getStringValue()
    {
        return stringValue;
    }

    public SettingRecord setActivity(String activity)
    {
        this.activity = activity;
        return this;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public SettingRecord setLongValue(long value)
    {
        longValue = value;
        return this;
    }

    public SettingRecord setName(String key)
    {
        name = key;
        return this;
    }

    public SettingRecord setSettingType(String type)
    {
        this.settingType = type;
        return this;
    }

    public SettingRecord setStringValue(String stringValue)
    {
        this.stringValue = stringValue;
        return this;
    }

    @Override
    public void populate(Cursor cursor)
    {
        // Each column is located by its plain name through columnIndex.
        id = cursor.getInt(columnIndex("DB_SETTINGID"));
        activity = cursor.getString(columnIndex("ACTIVITY"));
        settingType = cursor.getString(columnIndex("SETTINGTYPE"));
        name = cursor.getString(columnIndex("NAME"));
        stringValue = cursor.getString(columnIndex("STRINGVAL"));
        longValue = cursor.getLong(columnIndex("LONGVAL"));
        doubleValue = cursor.getDouble(columnIndex("DOUBLEVAL"));
        blobValue = cursor.getBlob(columnIndex("BLOBVAL"));
    }

    @Override
    public ContentValues toContentValues()
    {
        // The id column is left out, so SQLite assigns it on insert and update never changes it.
        ContentValues values = new ContentValues(plainColumns.length);
        values.put("ACTIVITY", activity);
        values.put("SETTINGTYPE", settingType);
        values.put("NAME", name);
        values.put("STRINGVAL", stringValue);
        values.put("LONGVAL", longValue);
        values.put("DOUBLEVAL", doubleValue);
        values.put("BLOBVAL", blobValue);
        return values;
    }
}
