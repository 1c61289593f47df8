/*
 * Runs a task on its own thread after a delay, optionally posting it to an Activity's UI thread,
 * and keeps at most one runner per key in a static map. schedule creates a one-shot runner, and
 * start stops any earlier runner under the same key whose delay is still pending; cancel stops and
 * forgets the runner for a key. Stopping sets remaining to 0 and interrupts the thread. When the
 * thread ends it removes itself from the map, but only if it is still the entry for its key.
 */
package d.a.task;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class DelayedRunner
{
	private DelayedRunner(
			Activity activity,
			Object key,
			int delayMS,
			int count,
			Runnable task)
	{
		this.key = key;
		this.activity = activity;
		this.delayMs = delayMS;
		this.repeatCount = count;
		this.remaining = count;
		// A null activity means the task runs directly on the runner's own thread.
		this.onUiThread = activity != null;
		this.task = task;
		this.thread = createThread();
		this.finished = false;
		this.sleeping = false;
	}

	private final Object key;
	private final Activity activity;
	private final int delayMs;
	private final int repeatCount;
	private int remaining;
	private final boolean onUiThread;
	private final Runnable task;
	private final Thread thread;
	private boolean finished;
	private boolean sleeping;
	private final Object lock = new Object();

	// Replaces the runner under this key, stopping the old one if its delay has not run out yet.
	private static void start(Object key, DelayedRunner runner) {
		synchronized(runners) {
			if(runners.containsKey(key) &&
					!runners.get(key).isFinished()) {
				runners.get(key).stop();
			}

			runners.put(key, runner);
			runner.getThread().start();
		}
	}

	private Thread
	createThread() {
		return new Thread(() ->
		{
			while(!isComplete())
			{
				int prevCount = -1;
				boolean skipTask = false;

				try
				{
					if(delayMs > 0)
					{
						try {
							sleeping = true;
							if(!isComplete()) {
								Thread.sleep(delayMs);
							} else
								skipTask = true;
							sleeping = false;
							// Marks the delay as over, so start no longer stops this runner while
							// its task is about to run.
							finished = true;
						}
						catch (InterruptedException e) {
							// interrupted while waiting: skip this run
							sleeping = false;
							skipTask = true;
						}
					}

					if(!isComplete()) {
						synchronized (lock) {
							prevCount = remaining;
						}

						if (!skipTask) {
							if (onUiThread) {
								// On the UI thread the task is only posted, so this run counts as
								// done before the task itself executes.
								activity.runOnUiThread(task);
							} else {
								task.run();
							}
						}
					}
				}
				catch (Exception ignored) {
					// a failing task does not end the runner
				}
				finally
				{
					synchronized (lock)
					{
						// remaining is decremented only if nothing changed it during the run, so a
						// stop that set it to 0 is not pushed to -1, a value at which isComplete
						// would never become true.
						if(!skipTask && !isInfinite() && prevCount == remaining)
							remaining--;
					}
				}

				finished = false;
			}

			removeRunner(key, this);
		});
	}

	private boolean isComplete()
	{
		synchronized (lock)
		{
			return remaining == 0;
		}
	}

	private static void
	removeRunner(Object key, DelayedRunner runner) {
		synchronized (runners) {
			if (runners.containsKey(key) &&
					runners.get(key) == runner) {
				runners.remove(key);
			}
		}
	}

	private boolean isInfinite()
	{
		return repeatCount == -1;
	}

	public static void cancel(Object key) {
		synchronized (runners) {
			if (runners.containsKey(key))
				runners.get(key).stop();
			// The entry is removed even if no runner was found, so a later schedule starts fresh,
			// and the stopped thread's own removeRunner then finds no entry.
			runners.remove(key);
		}
	}

	private final static Map<Object, DelayedRunner> runners = new HashMap<>();

	public static void schedule(
			Activity activity,
			Object key,
			int delayMS,
			Runnable task) {
		start(key,
				new DelayedRunner(
						activity,
						key,
						delayMS,
						1,
						task));
	}

	Thread getThread()
	{
		return thread;
	}

	boolean isFinished()
	{
		return finished;
	}

	void stop()
	{
		synchronized (lock)
		{
			remaining = 0;
		}

		getThread().interrupt();
	}
}
