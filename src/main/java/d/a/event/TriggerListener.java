/*
 * Callback receiving each TriggerEvent that TriggerBus delivers to a subscription.
 */
package d.a.event;

@FunctionalInterface
public interface TriggerListener {
	void onTrigger(TriggerEvent triggerEvent);
}
