/*
 * Function from a TVal to a TRes, used by FluentList.mapAll.
 */
package d.a.collect;

@FunctionalInterface
public interface Mapper<TRes, TVal>
{
	TRes map (TVal val);
}
