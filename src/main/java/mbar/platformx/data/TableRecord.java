/*
 * Base for records that live in a table whose integer id column is named after the table plus
 * "ID". It derives that column name, keeps a copy of the inherited column list with the original
 * names for index lookups, and aliases the id column as _id in the list used for queries. insert,
 * update and save write toContentValues through the PlatformDatabase registered under the record's
 * database name.
 */
package mbar.platformx.data;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * This is the abstract base class to all database table record.
 *
 */
public abstract class TableRecord extends DatabaseRecord
{
    protected final String idColumn;
    protected final String[] plainColumns;

    /**
     * Constructor
     *
     * @param tableName
     */
    protected TableRecord(String tableName)
    {
        this("", tableName);
    }

    /**
     * Constructor
     *
     * @param name
     * @param tableName
     */
    protected TableRecord(String name, String tableName)
    {
        super(name, tableName);

        // E.g. table DB_SETTING gives the id column DB_SETTINGID.
        idColumn = String.format("%sID", tableName);

        // The copy is made before the rename below, so columnIndex still finds the id under its
        // plain name.
        plainColumns = new String[columns.length];
        System.arraycopy(columns, 0, plainColumns, 0, plainColumns.length);

        for (int i = 0; i < columns.length; i++)
        {
            if (columns[i].equals(idColumn))
            {
                // E.g. "DB_SETTINGID _id", since Android cursor adapters expect an _id column.
                // Only the first match is renamed.
                columns[i] = String.format("%s _id", idColumn);
                break;
            }
        }
    }

    abstract public int getId();

    public final String getIdColumn()
    {
        return idColumn;
    }

    public long insert()
    {
        debug("Inserting row into table %s.", getTableName());
        PlatformDatabase db = PlatformDatabase.getInstance(this.databaseName);
        SQLiteDatabase sql = db.openDatabase();
        // SQLiteDatabase.insert returns the new row id, or -1 on failure; either value is stored
        // through assignId.
        int id = (int) sql.insert(getTableName(), null, toContentValues());
        assignId(id);
        return id;
    }

    public boolean save()
    {
        int id = getId();
        // An id above 0 leads to an update, which succeeds only if exactly one row changed. An id
        // of -1 or 0 leads to an insert, which succeeds only with a positive new id.
        return (id > 0 ? update() == 1 : insert() > 0);
    }

    protected abstract void assignId(int id);

    /**
     * Storage-specific method to update a row
     */
    public int update()
    {
        debug("Updating row %d in table %s.", getId(), getTableName());
        PlatformDatabase db = PlatformDatabase.getInstance(this.databaseName);
        SQLiteDatabase sql = db.openDatabase();
        // Matches the row by its id column.
        return sql.update(getTableName(), toContentValues(), String.format("%s=?", getIdColumn()), new String[]{String.valueOf(getId())});
    }

    /**
     * ContentValues for insert/update operations
     */
    public abstract ContentValues toContentValues();

    /**
     * Find column index
     *
     * @param name
     * @return integer
     */
    protected final int columnIndex(String name)
    {
        for (int i = 0; i < plainColumns.length; i++)
        {
            if (plainColumns[i].equals(name))
            {
                return i;
            }
        }

        // Returns -1 when the name is not one of the columns.
        return -1;
    }
}
