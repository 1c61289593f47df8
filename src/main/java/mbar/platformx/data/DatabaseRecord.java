package mbar.platformx.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Constructor;

import app.util.Logger;
import app.util.Logs;

import d.a.collect.FluentList;

/**
 * <p>The abstract record definition for a class which models a record in a database table.</p>
 */
public abstract class DatabaseRecord
        implements Logger {

    /**
     * The column names of the table this record represents.
     */
    protected final String[] columns;
    /**
     * The database table this object represents.
     */
    protected final String tableName;
    /**
     * The name used to look up the PlatformDatabase instance that queries run against.
     */
    protected final String databaseName;

    /**
     * Creates a new DatabaseRecord object.
     *
     * @param databaseName The name of the database this record is stored within.
     * @param tableName The name of the table this record represents.
     */
    protected DatabaseRecord(String databaseName, String tableName) {
        this.databaseName = databaseName;
        this.tableName = tableName;
        // The column order comes from the LinkedHashMap key order of the table definition. The
        // database must be registered before any record is constructed.
        this.columns = PlatformDatabase.getInstance(databaseName).getTableColumns(tableName).keySet().toArray(new String[0]);
    }

    /**
     * Provide a newly-created entity object to be used to perform operations on the database.
     *
     * @param type   The type to instantiate a new object of.
     * @return The newly-created object.
     */
    protected static synchronized <T extends DatabaseRecord> T create(Class<T> type) {
        // Passes "" so that types with a String constructor still get one. Otherwise create falls
        // back to the no-arg constructor.
        return create("", type);
    }

    /**
     * Provide a newly-created entity object to be used to perform operations on the database.
     *
     * @param parameter  The parameter to instantiate a new object of.
     * @param type   The type to instantiate a new object of.
     * @return The newly-created object, {@code null} if it could not be created.
     */
    protected static synchronized <T extends DatabaseRecord> T create(String parameter, Class<T> type) {

        T entity = null;
        try {
            // The String constructor is tried first. Any failure, including its absence, falls
            // back to the no-arg constructor. If both fail, null is returned.
            entity = type.getConstructor(String.class).newInstance(parameter);
        }
        catch(Exception ignored) { // NOSONAR
            try {
                entity = type.getConstructor().newInstance();
            }
            catch(Exception cause) {
                cause.printStackTrace();
            }
        }

        return entity;
    }

    /**
     * Returns a new database cursor for the provided class.
     *
     * @param selection The A filter declaring which rows to return,
     *              formatted as an SQL WHERE clause (excluding the WHERE itself). Passing null
     *              will return all rows for the given table.
     * @param selectionArgs You may include ?s in selection, which will be replaced by the values from
     *              selectionArgs, in order that they appear in the selection. The values will be bound as Strings.
     * @param type The record type whose table is queried.
     * @param orderBy How to order the rows
     * @return The cursor, {@code null} if the query failed.
     */
    public static synchronized <T extends DatabaseRecord> Cursor queryCursor(Class<T> type, String selection, String[] selectionArgs, String orderBy) {
        Cursor result = null;
        try {
            // A throwaway instance supplies the database name, table and columns for the query. If
            // it cannot be created, the result is null.
            DatabaseRecord entity = create(type);
            if(entity != null) {
                String dbName = entity.getDatabaseName();
                SQLiteDatabase db = PlatformDatabase.getInstance(dbName).openDatabase();

                result = db.query(entity.getTableName(), entity.getColumns(), selection,
                        selectionArgs, null, null, orderBy);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * This utility method provides a simple list of DatabaseRecord objects for a given table type.
     *
     * @param selection The WHERE clause to include in the SQL query.
     * @param selectionArgs The arguments to pass into the where clause's placeholders.
     * @return The list of populated <em>entity</em> objects, empty if none found.
     */
    public static synchronized <T extends DatabaseRecord> FluentList<T> select(Class<T> type, String selection,
                                                                               String[] selectionArgs) {
        // Only delegates to selectAll with no ordering.
        return selectAll(type, selection, selectionArgs, null);
    }

    /**
     * This utility method provides a simple list of DatabaseRecord objects for a given table type.
     *
     * @param selection The WHERE clause to include in the SQL query.
     * @param selectionArgs The arguments to pass into the where clause's placeholders.
     * @param orderBy How to order the rows
     * @return The list of populated <em>entity</em> objects, empty if none found.
     */
    public static synchronized <T extends DatabaseRecord> FluentList<T> selectAll(Class<T> type, String selection,
                                                                                  String[] selectionArgs, String orderBy) {
        FluentList<T> list = new FluentList<>();
        Cursor cursor = null;

        try {
            // Requires a public no-arg constructor. If it is missing, the exception is swallowed
            // and the list is empty.
            Constructor<T> ctor = type.getConstructor();

            cursor = queryCursor(type, selection, selectionArgs, orderBy);
            if(cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while(!cursor.isAfterLast()) {
                    // A new instance per row. Each call to populate must read only the current
                    // cursor row.
                    T instance = ctor.newInstance();
                    instance.populate(cursor);

                    list.add(instance);
                    cursor.moveToNext();
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        finally {
            // The cursor is closed even when populate throws. Rows added before the failure are
            // still returned.
            if(cursor != null && !cursor.isClosed())
                cursor.close();
        }

        return list;
    }

    /**
     * This utility method provides a simple list of DatabaseRecord objects for a given table type.
     *
     * @param selection The WHERE clause to include in the SQL query.
     * @param selectionArgs The arguments to pass into the where clause's placeholders.
     * @return The list of populated <em>entity</em> objects, empty if none found.
     */
    public static synchronized <T extends DatabaseRecord> FluentList<T> selectWithArg(String param, Class<T> type, String selection,
                                                                                    String[] selectionArgs) {
        return selectWithArgs(param, type, selection, selectionArgs, null);
    }

    /**
     * This utility method provides a simple list of DatabaseRecord objects for a given table type.
     *
     * @param selection The WHERE clause to include in the SQL query.
     * @param selectionArgs The arguments to pass into the where clause's placeholders.
     * @return The list of populated <em>entity</em> objects, empty if none found.
     */
    public static synchronized <T extends DatabaseRecord> FluentList<T> selectWithArgs(String param, Class<T> type, String selection,
                                                                                    String[] selectionArgs, String orderBy) {
        FluentList<T> list = new FluentList<>();
        Cursor cursor = null;

        try {
            Constructor<T> ctor;
            boolean hasCtorWithArg;

            // First we try to initialize the entity with an parameter.
            try {
                // A String constructor is preferred, and each instance receives param. Without
                // one, param is ignored.
                ctor = type.getConstructor(String.class);
                hasCtorWithArg = true;
            }
            // Now without...
            catch(Exception ignored) { // NOSONAR

                ctor = type.getConstructor();
                hasCtorWithArg = false;
            }

            cursor = queryCursor(type, selection, selectionArgs, orderBy);
            if(cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while(!cursor.isAfterLast()) {
                    T instance;

                    if(hasCtorWithArg) {
                        instance = ctor.newInstance(param);
                    } else {
                        instance = ctor.newInstance();
                    }
                    instance.populate(cursor);

                    list.add(instance);
                    cursor.moveToNext();
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        finally {
            if(cursor != null && !cursor.isClosed())
                cursor.close();
        }

        return list;
    }

    /**
     * Retrieve the name of the database this record is stored within.
     *
     * @return The database name.
     */
    public final String getDatabaseName() {
        return this.databaseName;
    }

    /**
     * Returns the String tag which may be used by the Log class to allow for
     * Log entry filtering and enhanced readability.
     *
     * @return The tag String.
     */
    @Override
    public String getLogTag() {
        return Logs.tagOf(this);
    }

    /**
     * Provides access to an array of column names this entity represents.
     *
     * @return An array of column names.
     */
    public final String[] getColumns() {
        return this.columns;
    }

    /**
     * Retrieve the name of the table this entity represents.
     *
     * @return A String.
     */
    public final String getTableName() {
        return this.tableName;
    }

    /**
     * Logs an informational message.
     *
     * @param msg  The message to print (its format).
     * @param parameters The format arguments.
     */
    @Override
    public void info(String msg, Object ... parameters) {
        Logs.info(this, msg, parameters);
    }

    /**
     * Fills the fields of the entity when reading from the database.
     *
     * @param cursor The data to read the fields from.
     */
    public abstract void populate(Cursor cursor);

    @Override
    public void error(String msg, Object... parameters) {
        Logs.error(this, msg, parameters);
    }

    @Override
    public void logException(Throwable cause) {
        Logs.logException(this, cause);
    }

    @Override
    public void debug(String msg, Object... parameters) {
        Logs.debug(this, msg, parameters);
    }

    @Override
    public void warn(String msg, Object... parameters) {
        Logs.warn(this, msg, parameters);
    }

    @Override
    public void errorWithCause(Throwable cause, String msg, Object... parameters) {
        Logs.errorWithCause(this, cause, msg, parameters);
    }
}
