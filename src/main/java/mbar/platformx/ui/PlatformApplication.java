package mbar.platformx.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.util.AppInfo;
import app.util.Clock;
import app.util.Logger;
import app.util.Logs;

import d.a.event.TriggerBus;
import d.a.event.TriggerEvent;

import mbar.platformx.data.ActivityPreferenceStore;
import mbar.platformx.data.ActivitySettings;
import mbar.platformx.data.PlatformDatabase;

/**
 * <p>
 *     Base application class: registers the application database, provides the default preferences,
 *     tracks the app lifecycle and screen state and counts app usage for the rating helper.
 * </p>
 */
public abstract class PlatformApplication
        extends android.app.Application
        implements AppStateListener, Logger {

    /**
     * Always null in this class, so the forwarding calls do nothing unless it is set.
     */
    private static AppStateListener lifecycleListener;
    private static boolean appStarted = false;
    private static boolean inForeground = false;
    /**
     * Assumed on at process start, until the first screen broadcast arrives.
     */
    private static boolean screenOn = true;
    private long lastActiveTime = 0;
    private final BroadcastReceiver screenReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null && intent.getAction() != null) {
                        switch (intent.getAction()) {
                            case Intent.ACTION_SCREEN_ON:
                                PlatformApplication.this.debug("Received app lifecycle \"SCREEN_ON\" event.");
                                // Here `this` is the receiver object, not the application, so the
                                // trigger source is the BroadcastReceiver.
                                TriggerBus.trigger(this, "mbar.trigger.app.lifecycle.screen.on");
                                break;
                            case Intent.ACTION_SCREEN_OFF:
                                PlatformApplication.this.debug("Received app lifecycle \"SCREEN_OFF\" event.");
                                TriggerBus.trigger(this, "mbar.trigger.app.lifecycle.screen.off");
                                break;
                        }
                    }
                }
            };
    private ActivitySettings preferences = null;
    private boolean ratingEnabled = true;

    /**
     * Use this method to determine whether or not the application was started.
     *
     * @return {@code true} if the application was started, {@code false} otherwise.
     */
    public static boolean isAppStarted() {
        return appStarted;
    }

    /**
     * Increments the rating counter stored in the preferences. A negative counter is left unchanged.
     */
    private void incrementRatingCounter() {
        ActivitySettings prefs = ActivityPreferenceStore.createDetached();

        // Default 0 on first use. A negative stored value blocks further counting.
        int count = prefs.getInt("AppRatingCounter", 0);
        if(count > -1)
            count++;

        prefs.putInt("AppRatingCounter", count);
        info("RatingHelper trigger counter is now at [%d].", count);
    }

    /**
     * Query whether or not the application does display/use the rating helper.
     *
     * @return {@code true} if the application should use the rating helper, {@code false} if not.
     */
    public boolean isRatingEnabled() {

        return ratingEnabled;
    }

    /**
     * Each application must provide its own database name here.
     *
     * @return The name of the application database.
     */
    public abstract String getDatabaseName();

    /**
     * Retrieve the default preferences to provide access to User's persisted preferences.
     *
     * @return The default preferences.
     */
    public ActivitySettings getPreferences() {

        return preferences;
    }

    @Override
    public void onScreenOn() {
        screenOn = true;
        debug("%s: Screen On.", getClass().getSimpleName());

        if (lifecycleListener != null)
            lifecycleListener.onScreenOn();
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
     * Called when the application was brought into background. Stores the current time when the rating
     * helper is enabled.
     */
    @Override
    public void onBackground() {
        inForeground = false;
        debug("%s: In background.", getClass().getSimpleName());

        if(isRatingEnabled()) {
            // Marks when the app left the foreground, for the 10-minute check in onForeground.
            lastActiveTime = Clock.getInstance().currentTimeMillis();
        }

        if(lifecycleListener != null)
            lifecycleListener.onBackground();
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

    @Override
    public void error(String msg, Object... parameters) {
        Logs.error(this, msg, parameters);
    }

    @Override
    public void logException(Throwable cause) {
        Logs.logException(this, cause);
    }

    /**
     * Called when the application was brought into foreground. When the rating helper is enabled and at least
     * 10 minutes have passed since the stored time, the rating counter is incremented and the time is reset.
     */
    @Override
    public void onForeground() {
        inForeground = true;
        debug("%s: In foreground.", getClass().getSimpleName());

        if(isRatingEnabled()) {
            long now = Clock.getInstance().currentTimeMillis();
            float timePassedSinceLastTriggerInMinutes = Clock.getInstance().minutesBetween(lastActiveTime, now);

            // Example: background at 12:00 and foreground at 12:09 does not count. At 12:10 the
            // counter increments and the reference time resets.
            if(timePassedSinceLastTriggerInMinutes >= 10.0F) {
                incrementRatingCounter();
                lastActiveTime = now;
            }
        }

        if(lifecycleListener != null)
            lifecycleListener.onForeground();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        info("%s starting up: version=\"%s\";", getClass().getName(), AppInfo.getAppLabel(this));
        // Seeded at start so an early return to the foreground within 10 minutes does not count
        // twice with the increment below.
        lastActiveTime = Clock.getInstance().currentTimeMillis();

        // Must come before any DatabaseRecord is built, since records look up this database by
        // name.
        PlatformDatabase.register(getApplicationContext(), getDatabaseName());
        preferences = ActivitySettings.getDefault();

        appStarted = true;

        // Each cold start counts as one use.
        if(isRatingEnabled())
            incrementRatingCounter();

        // Register for the lifecycle triggers and the screen on/off broadcasts.
        registerTriggers();
        try {
            // The filters are registered separately on the same receiver. A failure is logged
            // rather than stopping startup.
            registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
            registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
        } catch (Exception e) {
            logException(e);
        }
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

    @Override
    public void onTrigger(TriggerEvent e) {
        LifecycleTriggers.dispatch(this, e);
    }

    @Override
    public void onScreenOff() {
        screenOn = false;
        debug("%s: Screen Off.", getClass().getSimpleName());

        if (lifecycleListener != null)
            lifecycleListener.onScreenOff();
    }

    @Override
    public void unregisterTriggers() {
        LifecycleTriggers.unregister(this);
    }

    @Override
    public void registerTriggers() {
        LifecycleTriggers.register(this);
    }
}
