/*
 * Static publish-subscribe bus keyed by trigger name: subscribe stores one listener per subscriber
 * object under a name, and trigger or dispatch delivers an event to the matching listeners unless
 * its name is in blockedTriggers. Each shared collection is guarded by synchronizing on it.
 * Listeners are copied out under the lock and called after it is released, so a listener may
 * subscribe or unsubscribe while being called.
 */
package d.a.event;

import d.a.collect.FluentList;
import app.util.Logger;
import app.util.Logs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public final class TriggerBus
{
	private TriggerBus() { }

	private static final Logger logger = Logs.forClass(TriggerBus.class);

	public static boolean debugLogging = false;

	private static final Map<String, Map<Object, Subscription>> subscribers = new HashMap<>();

	private static final List<String> blockedTriggers = new ArrayList<>();

	/**
	 * Only the event name is checked; the sender plays no part.
	 */
	public static boolean isAllowed(TriggerEvent triggerEvent) {
		synchronized(blockedTriggers) {
			if(blockedTriggers.contains(triggerEvent.getName()))
				return false;
			return true;
		}
	}

	public static void trigger(Object sender, String triggerName)
	{
		TriggerEvent triggerEvent = new TriggerEvent(sender, triggerName);

		dispatch(triggerEvent);
	}

	public static void dispatch(TriggerEvent triggerEvent)
	{
		if (isAllowed(triggerEvent))
			notifySubscribers(triggerEvent);
	}

	private static void notifySubscribers(TriggerEvent triggerEvent)
	{
		String triggerName = triggerEvent.getName();
	
		List<TriggerListener> listeners;
		
		synchronized (subscribers)
		{
			Map<Object, Subscription> subs = subscribers.get(triggerName);
			if (subs == null)
				return;

			// A subscription matches when it has no filter, when senderFilter is the very sender
			// object (identity, not equals), or when classFilter is exactly the sender's class, so
			// subclasses do not match; the listeners are copied into a snapshot list.
			listeners = new ArrayList<>(FluentList.of(subs.values())
					.filter(s -> s.senderFilter == null && s.classFilter == null ||
								 s.senderFilter == triggerEvent.sender ||
								 s.classFilter == triggerEvent.sender.getClass())
					.mapAll(s -> s.listener));
		}

		if(debugLogging && listeners.size() > 0)
			logger.info("Raising trigger '%s' from '%s' to %d recipients", triggerEvent.getName(), triggerEvent.sender, listeners.size());

		// Listeners run on the caller's thread in HashMap order, which is undefined, and an
		// exception from one stops delivery to the rest.
		for (TriggerListener listener : listeners)
			listener.onTrigger(triggerEvent);
	}

	public static void subscribe(Object subscriber, String triggerName, TriggerListener listener)
	{
		synchronized (subscribers)
		{
			Map<Object, Subscription> subs = subscribers.get(triggerName);
			if (subs == null)
			{
				subs = new HashMap<>();
				subscribers.put(triggerName, subs);
			}

			// Keyed by subscriber, so subscribing the same object to the same name again replaces
			// its earlier listener.
			subs.put(subscriber, new Subscription(listener));

			if(debugLogging)
				logger.info("'%s' subscribed to trigger '%s'", subscriber, triggerName);
		}
	}

	public static void unsubscribe(Object subscriber, String triggerName)
	{
		boolean removed = false;
		synchronized (subscribers)
		{
			Map<Object, Subscription> subs = subscribers.get(triggerName);
			if (subs != null)
				removed = subs.remove(subscriber) != null;
		}

		if(removed && debugLogging)
			logger.info("'%s' unsubscribed from trigger '%s'", subscriber, triggerName);
	}

	/**
	 * Listener with optional sender and class filters; with both filters null it receives every
	 * event of its trigger name.
	 */
	private static class Subscription
	{
		public Object senderFilter = null;
		public Class<?> classFilter = null;
		public TriggerListener listener;

		public Subscription(TriggerListener listener)
		{
			this.listener = listener;
		}

		@Override
		public String toString()
		{
			if(senderFilter != null)
				return String.format("senderFilter '%s'", senderFilter);
			if(classFilter != null)
				return String.format("classFilter '%s'", classFilter.getSimpleName());
			return "unfiltered";
		}
	}
}
