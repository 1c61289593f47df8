/*
 * Declares the logging calls used across the app, each taking a message with optional format
 * arguments. SimpleLogger tags its entries with the simple name of the class it was made for and
 * forwards every call to the matching static method in Logs, which writes to the Android log.
 * Instances come from Logs.forClass.
 */
package app.util;

public interface Logger
{
    class SimpleLogger implements Logger
    {
        private Class<?> clazz;

        SimpleLogger(Class<?> asClass) { clazz = asClass; }

        /**
         * The tag is the wrapped class's simple name, e.g. "AppInfo" for the logger made for
         * AppInfo.
         */
        public String getLogTag()
        {
            return clazz.getSimpleName();
        }

        public void info(String message, Object... args)
        {
            Logs.info(this, message, args);
        }

        public void error(String message, Object... args)
        {
            Logs.error(this, message, args);
        }

        public void logException(Throwable ex)
        {
            Logs.logException(this, ex);
        }

        public void debug(String message, Object... args)
        {
            Logs.debug(this, message, args);
        }

        public void warn(String message, Object... args)
        {
            Logs.warn(this, message, args);
        }

        public void errorWithCause(Throwable cause, String message, Object... args)
        {
            Logs.errorWithCause(this, cause, message, args);
        }
    }

    String getLogTag();

    void info(String message, Object... args);

    void error(String message, Object... args);

    void logException(Throwable ex);

    void debug(String message, Object... args);

    void warn(String message, Object... args);

    void errorWithCause(Throwable cause, String message, Object... args);
}
