package mbar.platformx.ui;

import d.a.event.TriggerBus;
import d.a.event.TriggerEvent;

/**
 * <p>
 *     This helper class provides common code to register, unregister and dispatch the lifecycle triggers
 *     for an {@link AppStateListener}.
 * </p>
 */
public final class LifecycleTriggers {

    /**
     * Does perform the proper dispatching of events to the provided {@link AppStateListener} instance.
     *
     * @param listener The listener instance which accepts the triggers.
     * @param e The trigger to redirect to the proper {@link AppStateListener} method.
     */
    public static void dispatch(AppStateListener listener, TriggerEvent e) {
        // Trigger names must match exactly the strings used by the publishers. Unknown names are
        // logged and otherwise ignored.
        switch(e.getName()) {
            case "mbar.trigger.app.lifecycle.screen.off":
                listener.onScreenOff();
                break;
            case "mbar.trigger.app.lifecycle.screen.on":
                listener.onScreenOn();
                break;
            case "mbar.trigger.app.lifecycle.foreground":
                listener.onForeground();
                break;
            case "mbar.trigger.app.lifecycle.background":
                listener.onBackground();
                break;
            default:
                // The name is formatted here, so warn receives no format arguments.
                listener.warn(String.format(
                        "Received trigger that can not be handled by AppStateListener: trigger=\"%s\";",
                            e.getName()));
                break;
        }
    }

    /**
     * Does register this instance as receiver for all events in context of this class.
     *
     * @param listener The listener to register for all the events in context of {@link AppStateListener}.
     */
    public static void register(AppStateListener listener) {
        listener.debug("%s: Registering life cycle triggers.", listener.getClass().getSimpleName());
        // The listener is both subscriber key and receiver, so unregister only needs the listener
        // and the name.
        TriggerBus.subscribe(listener, "mbar.trigger.app.lifecycle.foreground", listener);
        TriggerBus.subscribe(listener, "mbar.trigger.app.lifecycle.background", listener);
        TriggerBus.subscribe(listener, "mbar.trigger.app.lifecycle.screen.on", listener);
        TriggerBus.subscribe(listener, "mbar.trigger.app.lifecycle.screen.off", listener);
    }

    /**
     * Does unregister this instance as receiver for all events in context of this class.
     *
     * @param listener The listener to unregister for all the events in context of {@link AppStateListener}.
     */
    public static void unregister(AppStateListener listener) {
        listener.debug("%s: Unregistering life cycle triggers.", listener.getClass().getSimpleName());
        // Must cover the same four names as register, or stale subscriptions keep delivering
        // triggers.
        TriggerBus.unsubscribe(listener, "mbar.trigger.app.lifecycle.foreground");
        TriggerBus.unsubscribe(listener, "mbar.trigger.app.lifecycle.background");
        TriggerBus.unsubscribe(listener, "mbar.trigger.app.lifecycle.screen.on");
        TriggerBus.unsubscribe(listener, "mbar.trigger.app.lifecycle.screen.off");
    }
}
