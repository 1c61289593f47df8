package mbar.platformx.ui;

import app.util.Logger;

import d.a.event.TriggerListener;

public interface AppStateListener
        extends TriggerListener, Logger {

    /**
     * Called through LifecycleTriggers.dispatch once registerTriggers has subscribed.
     */
    void onBackground();

    void onForeground();

    void onScreenOn();

    void onScreenOff();

    /**
     * Unregisters all triggers which were registered with {@link #registerTriggers()}.
     */
    void unregisterTriggers();

    /**
     * Registers all lifecycle triggers to listen to.
     */
    void registerTriggers();
}
