/*
 * Writes messages to the Android log at the debug, info, warn and error levels for any Logger,
 * taking the tag from that Logger. Every level formats the message with String.format only when
 * arguments are given. forClass hands out a SimpleLogger for classes that do not implement Logger
 * themselves.
 */
package app.util;

import android.util.Log;

public final class Logs
{
    /**
     * Uses the logger's runtime class, so a DatabaseModule subclass is tagged with the subclass's
     * own name.
     */
    public static String tagOf(Logger logger)
    {
        return logger.getClass().getSimpleName();
    }

    public static void debug(Logger logger, String message, Object... args)
    {
        // With no arguments the message is logged unformatted, so a literal "%" in it is harmless.
        // With arguments, a pattern that does not match them throws from String.format.
        if (args == null || args.length == 0)
        {
            Log.d(logger.getLogTag(), message);
        }
        else
        {
            Log.d(logger.getLogTag(), String.format(message, args));
        }
    }

    public static void error(Logger logger, String message, Object... args)
    {
        if (args == null || args.length == 0)
        {
            Log.e(logger.getLogTag(), message);
        }
        else
        {
            Log.e(logger.getLogTag(), String.format(message, args));
        }
    }

    public static void logException(Logger logger, Throwable ex)
    {
        // Goes through the logger's own errorWithCause, using the exception's message, so the
        // stack trace is attached to the entry.
        logger.errorWithCause(ex, ex == null ? "Exception caught." : ex.getMessage());
    }

    public static void errorWithCause(Logger logger, Throwable cause, String message, Object... args)
    {
        if (args == null || args.length == 0)
        {
            Log.e(logger.getLogTag(), message, cause);
        }
        else
        {
            Log.e(logger.getLogTag(), String.format(message, args), cause);
        }
    }

    public static void info(Logger logger, String message, Object... args)
    {
        if (args == null || args.length == 0)
        {
            Log.i(logger.getLogTag(), message);
        }
        else
        {
            Log.i(logger.getLogTag(), String.format(message, args));
        }
    }

    public static void warn(Logger logger, String message, Object... args)
    {
        if (args == null || args.length == 0)
        {
            Log.w(logger.getLogTag(), message);
        }
        else
        {
            Log.w(logger.getLogTag(), String.format(message, args));
        }
    }

    public static Logger forClass(Class<?> asClass)
    {
        return new Logger.SimpleLogger(asClass);
    }
}
