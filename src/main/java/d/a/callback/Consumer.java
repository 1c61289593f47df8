/*
 * Callback taking one value and returning nothing, as used by SafeCalls.acceptSafely.
 */
package d.a.callback;

@FunctionalInterface
public
interface Consumer<T> {
	void accept(T t);
}
