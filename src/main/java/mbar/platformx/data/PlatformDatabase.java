/*
 * Keeps one PlatformDatabase per name in a static registry. Each wraps an Android SQLiteOpenHelper
 * whose schema is built by DatabaseModule scripts rather than by the helper's own version
 * callbacks. register creates and opens an instance, creates the DB_MODULE table from a string
 * resource if it is missing, and installs the settings module; records reach the instance later
 * through getInstance. The first registered name becomes the default that an empty name resolves
 * to. Instances also offer transaction wrappers, script execution and a per-table cache of column
 * definitions read from sqlite_master.
 */
package mbar.platformx.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.util.Logger;
import app.util.Logs;
import d.a.collect.FluentList;
import d.a.resources.ResourceHelper;

import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A named SQLite database with its installed modules.
 *
 */
public final class PlatformDatabase implements Logger
{
    // All defined instances
    private static final Map<String, PlatformDatabase> instances = new Hashtable<>();

    /**
     * Set once, by the first call to register.
     */
    private static String defaultName = "";

    private final String name;
    private SQLiteOpenHelper helper = null;
    /**
     * Column maps by table or view name, filled on the first lookup and not refreshed afterwards.
     */
    private Map<String, LinkedHashMap<String, String>> tableCache = new Hashtable<>();
    private SQLiteDatabase db = null;
    /**
     * Modules installed on this database, in install order.
     */
    private final FluentList<DatabaseModule> modules = new FluentList<>();

    private PlatformDatabase(String databaseName)
    {
        name = databaseName;
    }

    private void initHelper(Context context)
    {
        if (helper == null)
        {
            // The helper is fixed at version 1 with empty callbacks, so it never changes the
            // schema; modules do that.
            helper = new SQLiteOpenHelper(context, name, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db)
                {
                }

                @Override
                public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
                {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
                {
                }
            };
        }
    }

    private void executeIfNotInstalled(String sql)
    {
        // The presence of DB_MODULE marks a database as already set up. Errors from the statement
        // are printed and otherwise ignored.
        if (!hasTable("DB_MODULE"))
        {
            try
            {
                db.execSQL(sql);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    public static PlatformDatabase getInstance(String databaseName)
    {
        // An empty name means the default, so "" resolves to whichever name was registered first.
        String resolvedName = databaseName.isEmpty() ? defaultName : databaseName;

        synchronized (instances)
        {
            if (instances.containsKey(resolvedName))
            {
                return instances.get(resolvedName);
            }
        }

        // Thrown for any name that has not yet been passed to register.
        throw new IllegalStateException(String.format("Database \"%s\" is not initialized.", databaseName));
    }

    public static void register(Context context, String databaseName)
    {
        PlatformDatabase database;

        // Only creation and registration are locked. Opening the database and installing modules
        // happen after the lock is released.
        synchronized (instances)
        {
            if (instances.containsKey(databaseName))
            {
                // Already registered...
                return;
            }

            database = new PlatformDatabase(databaseName);

            if (instances.size() == 0)
            {
                PlatformDatabase.defaultName = databaseName;
            }

            instances.put(databaseName, database);
        }

        // Passing the application context keeps the helper from holding a shorter-lived context.
        database.initHelper(context.getApplicationContext());
        database.openDatabase();

        // This must come before installModule, because module install reads and writes DB_MODULE.
        database.executeIfNotInstalled(ResourceHelper.getStringByName(context, "platformx_sql_dbmodule_version_1"));
        database.installModule(new SettingsModule(context));
    }

    synchronized private boolean hasSchemaObject(String type, String name)
    {
        // Queries SQLite's schema catalogue for an object of the given type and name; the result
        // is true if any row matches.
        Cursor cursor = db.query("sqlite_master", new String[]{"name"}, "type=? and name=?", new String[]{type, name}, null, null, null);
        boolean result = cursor != null && cursor.getCount() > 0;

        if (cursor != null)
        {
            cursor.close();
        }

        return result;
    }

    public void setTransactionSuccessful()
    {
        // This and the other transaction wrappers do nothing when the database is not open, so a
        // begin and its end only pair up if both see an open database.
        if (db != null && db.isOpen())
        {
            db.setTransactionSuccessful();
        }
    }

    public boolean hasTable(String name)
    {
        return hasSchemaObject("table", name);
    }

    public void beginTransaction()
    {
        if (db != null && db.isOpen())
        {
            db.beginTransaction();
        }
    }

    @Override
    public String getLogTag()
    {
        return Logs.tagOf(this);
    }

    public void endTransaction()
    {
        if (db != null && db.isOpen())
        {
            db.endTransaction();
        }
    }

    public int executeScript(String script)
    {
        return executeStatements(script, ";");
    }

    synchronized public int executeStatements(String script, String separator)
    {
        // split treats the separator as a regular expression, and no statement may contain it
        // inside a literal. E.g. "CREATE ...; INSERT ...;" runs and counts 2 statements, while
        // blank pieces are skipped and not counted. A failing statement throws out of the loop
        // after the earlier statements have already run.
        String[] statements = script.split(separator);
        int executed = 0;

        for (String statement : statements)
        {
            if (!statement.trim().equals(""))
            {
                executed += 1;
                db.execSQL(statement);
            }
        }

        return executed;
    }

    @Override
    public void info(String message, Object... args)
    {
        Logs.info(this, message, args);
    }

    @Override
    public void error(String message, Object... args)
    {
        Logs.error(this, message, args);
    }

    public String getName()
    {
        return name;
    }

    @Override
    public void logException(Throwable ex)
    {
        Logs.logException(this, ex);
    }

    @Override
    public void debug(String message, Object... args)
    {
        Logs.debug(this, message, args);
    }

    @Override
    public void warn(String message, Object... args)
    {
        Logs.warn(this, message, args);
    }

    @Override
    public void errorWithCause(Throwable cause, String message, Object... args)
    {
        Logs.errorWithCause(this, cause, message, args);
    }

    public LinkedHashMap<String, String> getTableColumns(String tableName)
    {
        if (tableCache.containsKey(tableName))
        {
            // The cached map object itself is returned, so every caller shares it.
            return tableCache.get(tableName);
        }

        String type, sql;
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        // Reads the stored CREATE statement. Tables and views need different parsers because one
        // holds a column signature and the other a select.
        Cursor cursor = db.query("sqlite_master", new String[]{"sql", "type"}, "name=? AND type IN ('table','view')", new String[]{tableName}, null, null, null);

        if (cursor != null)
        {
            try
            {
                if (cursor.getCount() > 0)
                {
                    cursor.moveToFirst();
                    type = cursor.getString(1);
                    sql = cursor.getString(0);

                    switch (type)
                    {
                        case "table":
                            map = ColumnParser.forSignature(sql).getColumns();
                            break;
                        case "view":
                            map = ColumnParser.forSelect(sql).getColumns();
                            break;
                    }

                    // Only objects that were found get cached. An unknown name returns an empty
                    // map and is queried again on the next call, while a found object whose type
                    // matches neither case caches an empty map.
                    if (!tableCache.containsKey(tableName))
                    {
                        tableCache.put(tableName, map);
                    }
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                // A parse failure yields an empty map instead of an exception.
                map.clear();
            }
            finally
            {
                // Close.
                cursor.close();
            }
        }

        return map;
    }

    public void installModule(DatabaseModule module)
    {
        synchronized (modules)
        {
            // Duplicates are judged by contains. The module is added before it is installed, so a
            // failed install is not attempted again on this database.
            if (!modules.contains(module))
            {
                warn("Installing database module \"%s\"", module.getName());

                modules.add(module);

                boolean success = false;

                try
                {
                    // Exceptions from install are printed and show up as success=false in the log;
                    // they are not rethrown.
                    success = module.install(this);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }

                warn("Database module \"%s\" installed: success=%b;", module.getName(), success);
            }
        }
    }

    public synchronized SQLiteDatabase openDatabase()
    {
        // An open handle is reused. A closed one is dropped and a new writable one is opened
        // through the helper, which register must already have created.
        if (db != null)
        {
            if (db.isOpen())
            {
                return db;
            }

            db = null;
        }

        db = helper.getWritableDatabase();
        return db;
    }
}
