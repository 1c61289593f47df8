/*
 * Observes a lifecycle owner and turns its start and stop callbacks into foreground and background
 * triggers on TriggerBus. The other lifecycle callbacks do nothing, and the Logger methods forward
 * to Logs with this instance as the source.
 */
package mbar.platformx.ui;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import app.util.Logger;
import app.util.Logs;

import d.a.event.TriggerBus;

public class AppLifeCycleListener
        implements DefaultLifecycleObserver, Logger {

    @Override
    public void onCreate(LifecycleOwner owner) {
    }

    @Override
    public String getLogTag() {
        return Logs.tagOf(this);
    }

    @Override
    public void onStart(LifecycleOwner owner) {

        debug("Received app lifecycle \"APP_IN_FOREGROUND\" event.");
        // This name must equal the foreground case in LifecycleTriggers.dispatch, or subscribed
        // listeners log a warning instead of running onForeground.
        TriggerBus.trigger(this, "mbar.trigger.app.lifecycle.foreground");
    }

    @Override
    public void onResume(LifecycleOwner owner) {

    }

    @Override
    public void info(String msg, Object ... parameters) {
        Logs.info(this, msg, parameters);
    }

    @Override
    public void onStop(LifecycleOwner owner) {

        debug("Received app lifecycle \"APP_IN_BACKGROUND\" event.");
        // Pairs with the background case in LifecycleTriggers.dispatch, which calls onBackground
        // on each subscribed listener.
        TriggerBus.trigger(this, "mbar.trigger.app.lifecycle.background");
    }

    @Override
    public void onPause(LifecycleOwner owner) {

    }

    @Override
    public void onDestroy(LifecycleOwner owner) {

    }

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
