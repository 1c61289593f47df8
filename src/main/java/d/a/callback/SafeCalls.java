/*
 * Invokes callbacks so that a null callback is skipped and any Exception it throws is swallowed,
 * printing the stack trace only while debug is set.
 */
package d.a.callback;

public class SafeCalls
{
	public static boolean debug = false;

	public static void runSafely(Action action)
	{
		if (action != null)
		{
			try
			{
				action.run();
			}
			catch (Exception ex)
			{
				if (debug)
				{
					ex.printStackTrace();
				}
			}
		}
	}

	public static <T> void acceptSafely(Consumer<T> action, T val)
	{
		if (action != null)
		{
			try
			{
				action.accept(val);
			}
			catch (Exception ex)
			{
				if (debug)
				{
					ex.printStackTrace();
				}
			}
		}
	}
}
