package mbar.platformx.data;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * This is the module record table handles database module versioning.
 *
 */
class ModuleRecord extends TableRecord
{
    /**
     * -1 marks a record with no row yet; DatabaseModule.install inserts such a record.
     */
    private int moduleId = -1;
    private String moduleName;
    private int version = 0;

    public ModuleRecord()
    {
        // The empty database name resolves to the first registered database.
        super("DB_MODULE");
    }

    public ModuleRecord(String databaseName)
    {
        super(databaseName, "DB_MODULE");
    }

    @Override
    public int getId()
    {
        return moduleId;
    }

    @Override
    protected void assignId(int id)
    {
        setModuleId(id);
    }

    public int getModuleId()
    {
        return moduleId;
    }

    public String getModuleName()
    {
        return moduleName;
    }

    public int getVersion()
    {
        return version;
    }

    public ModuleRecord setModuleId(int id)
    {
        moduleId = id;
        return this;
    }

    public ModuleRecord setModuleName(String name)
    {
        moduleName = name;
        return this;
    }

    public ModuleRecord setVersion(int ver)
    {
        version = ver;
        return this;
    }

    @Override
    public void populate(Cursor cursor)
    {
        // Column indexes are looked up by name, which relies on the query selecting every table
        // column in declaration order.
        moduleId = cursor.getInt(columnIndex("DB_MODULEID"));
        moduleName = cursor.getString(columnIndex("MODULE"));
        version = cursor.getInt(columnIndex("VERSION"));
    }

    @Override
    public ContentValues toContentValues()
    {
        // The id column is left out, so SQLite assigns it on insert and an update never changes
        // it.
        ContentValues values = new ContentValues(plainColumns.length);
        values.put("MODULE", moduleName);
        values.put("VERSION", version);
        return values;
    }
}
