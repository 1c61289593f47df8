/*
 * Base for a unit of schema that brings a database up to a target version with numbered SQL
 * scripts held as string resources. The constructor loads scripts 1 to N. install, called with a
 * PlatformDatabase, finds or creates this module's DB_MODULE row; upgrade then runs every script
 * above the stored version inside one transaction and stores the new version only if all of them
 * succeed. An instance upgrades at most once, tracked by the installed flag, and subclasses can
 * hook each step through beforeUpgrade and afterUpgrade. It also implements Logger, tagging its
 * messages with the subclass name.
 */
package mbar.platformx.data;

import android.content.Context;
import android.util.SparseArray;

import app.util.Logger;
import app.util.Logs;
import app.util.SqlArgs;
import d.a.resources.ResourceHelper;

/**
 * This is the base class for modules, responsible for upgrade scripts & versioning.
 *
 */
public abstract class DatabaseModule implements Logger
{
    /**
     * Null until install runs; until then getName and getVersion fall back to the class name and
     * 0.
     */
    private ModuleRecord record = null;
    private PlatformDatabase database = null;
    private Context context = null;
    private boolean installed = false;
    /**
     * Maps version number to script text. Keys run from 1 without gaps, because loading stops at
     * the first lookup that fails.
     */
    private final SparseArray<String> upgradeScripts;
    private final int targetVersion;

    /**
     * Constructor
     *
     * @param upgradePattern - pattern is 'version_%d' where %d is replaced with the version number
     */
    protected DatabaseModule(Context context, String upgradePattern)
    {
        this.context = context;

        // Next script version to try to load.
        int version = 1;

        upgradeScripts = new SparseArray<>();

        // If upgrade pattern is specified load up all upgrade scripts.
        if (!upgradePattern.isEmpty())
        {
            boolean more = true;

            // Loading ends at the first exception from the resource lookup. E.g. with scripts 1, 2
            // and 3 present, the lookup for 4 throws, which leaves version at 4 and gives
            // targetVersion 3. An empty pattern skips the loop and gives 0.
            while (more)
            {
                try
                {
                    upgradeScripts.append(version, ResourceHelper.getStringByName(context, String.format(upgradePattern, version)));
                    version += 1;
                }
                catch (Exception ex)
                {
                    // Reached end...
                    more = false;
                }
            }
        }

        // Version represents the next script to execute so decrement the value
        targetVersion = --version;
    }

    private synchronized boolean upgrade(PlatformDatabase db)
    {
        // installed is set after the first attempt whatever its outcome, so a failed upgrade is
        // not retried on the same instance.
        boolean success = installed;

        // If already installed, this is a no-op.
        if (success)
        {
            return true;
        }

        // E.g. a stored version of 1 and a target of 3 means scripts 2 and 3 run.
        if (targetVersion > getVersion())
        {
            // Need to apply scripts.
            db.beginTransaction();

            try
            {
                if (runUpgradeScripts(db))
                {
                    // The version is written inside the same transaction, so it only moves if the
                    // scripts are kept.
                    record.setVersion(targetVersion).update();
                    db.setTransactionSuccessful();
                    success = true;

                    warn("Module upgraded successfully to version %d.", getVersion());
                }
                else
                {
                    error("Module upgrade failed.");
                }
            }
            finally
            {
                // Unless setTransactionSuccessful was called, ending the transaction rolls back
                // both the scripts and the version write.
                db.endTransaction();
            }
        }
        else
        {
            warn("Module is up-to-date.");
            success = true;
        }

        installed = true;

        return success;
    }

    private boolean runUpgradeScripts(PlatformDatabase db)
    {
        int version, failedVersion = -1;
        boolean success = false;

        try
        {
            // With no loaded scripts the method returns false.
            if (upgradeScripts.size() > 0)
            {
                success = true;
                version = getVersion() + 1;
                int executed = 0;

                // Each step runs one script, from the stored version plus one up to targetVersion,
                // with the hooks called around it. The first exception stops the loop and keeps
                // the failing version for the log.
                while (success && version <= targetVersion)
                {
                    try
                    {
                        String script = upgradeScripts.get(version);
                        beforeUpgrade(context, db, version - 1, version);
                        warn("Executing upgrade script version %d -> %d.", version - 1, version);
                        // Adds the number of non-blank statements the script contained.
                        executed += db.executeScript(script);
                        afterUpgrade(context, db, version - 1, version);
                        version += 1;
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                        success = false;
                        failedVersion = version;
                    }
                }

                if (failedVersion != -1)
                {
                    error("Database upgrade script %d not found.", failedVersion);
                }

                if (executed > 0)
                {
                    warn("Executed database upgrade script (%d statements) with success=%b.", executed, failedVersion == -1);
                }

                return success;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * Override point called after each script with the old and new version numbers; the default
     * only logs them.
     */
    public void afterUpgrade(Context context, PlatformDatabase db, int startVersion, int endVersion)
    {
        debug("After database upgrade: database=\"%s\"; fromVersion=%d; toVersion=%d;", db.getName(), startVersion, endVersion);
    }

    /**
     * Override point called before each script; the default only logs.
     */
    public void beforeUpgrade(Context context, PlatformDatabase db, int startVersion, int endVersion)
    {
        debug("Before database upgrade: database=\"%s\"; fromVersion=%d; toVersion=%d;", db.getName(), startVersion, endVersion);
    }

    @Override
    public String getLogTag()
    {
        // The tag comes from the runtime class, so each subclass logs under its own name.
        return Logs.tagOf(this);
    }

    public final String getName()
    {
        // Once installed, the name comes from the stored row; before that it is the subclass's
        // simple name, which is also what install stores.
        return (record != null ? record.getModuleName() : getClass().getSimpleName());
    }

    public final int getVersion()
    {
        return (record != null ? record.getVersion() : 0);
    }

    @Override
    public void info(String message, Object... args)
    {
        Logs.info(this, message, args);
    }

    /**
     * Package-private entry point called from PlatformDatabase.installModule; it returns true at
     * once if this instance is already installed.
     */
    final boolean install(PlatformDatabase db)
    {
        if (installed)
        {
            return true;
        }

        // Set & build a record of this database module installed in the database
        database = db;

        // Load up the record.
        record = DatabaseRecord.selectWithArg(db.getName(), ModuleRecord.class, "MODULE=?", SqlArgs.of(getClass().getSimpleName())).firstOr(new ModuleRecord(db.getName()));

        // Create if not found.
        if (record.getModuleId() == -1)
        {
            // An id of -1 means the lookup found no DB_MODULE row for this class. The new row is
            // inserted with version 0, so every loaded script will run.
            record.setModuleName(getClass().getSimpleName());
            record.insert();
        }

        return upgrade(db);
    }

    @Override
    public void error(String message, Object... args)
    {
        Logs.error(this, message, args);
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
}
