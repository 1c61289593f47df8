/*
 * Gives the current time through one lazily created instance tied to the time zone that is the
 * default at first use, and converts millisecond spans to minutes.
 */
package app.util;

import java.util.Calendar;
import java.util.TimeZone;

public class Clock
{
    private static Clock instance = null;

    private final TimeZone timeZone;

    private Clock(TimeZone timeZone)
    {
        this.timeZone = timeZone;
    }

    public static Clock getInstance()
    {
        if (instance == null)
        {
            // The time zone is captured once, so later changes to the default do not reach this
            // instance.
            instance = new Clock(TimeZone.getDefault());
        }

        return instance;
    }

    public long currentTimeMillis()
    {
        Calendar calendar = Calendar.getInstance(timeZone);
        return calendar.getTimeInMillis();
    }

    public float minutesBetween(long startTime, long endTime)
    {
        // Gives fractional minutes: start and end 90000 ms apart give 1.5, and an end before the
        // start gives a negative value.
        return (float) (endTime - startTime) / 60000f;
    }
}
