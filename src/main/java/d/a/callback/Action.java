/*
 * Callback with no arguments and no result, run by SafeCalls.runSafely.
 */
package d.a.callback;

@FunctionalInterface
public interface Action
{
	void run();
}
