/*
 * Yes-or-no test on a value, used by FluentList filter and removeMatching.
 */
package d.a.collect;

@FunctionalInterface
public interface Predicate<TVal>
{
	boolean test(TVal val);
}
