/*
 * ArrayList subclass with chainable helpers: filter copies matching items into a new list, mapAll
 * builds a new list from non-null mapper results, and removeMatching deletes in place by handing
 * filter's result to removeAll. A list built from a collection drops its null elements, and a null
 * collection gives an empty list.
 */
package d.a.collect;

import java.util.ArrayList;
import java.util.Collection;

@SuppressWarnings("unused")
public class FluentList<T> extends ArrayList<T> {
	public FluentList() {
		super();
	}

	public FluentList(int initialCapacity) {
		super(initialCapacity);
	}

	public FluentList(Collection<? extends T> collection) {
		super(collection == null ? new ArrayList<>() : collection);
		removeNulls();
	}

	private void removeNulls()
	{
		removeMatching(o -> o == null);
	}


	public static <T> FluentList<T> of(Collection<? extends T> collection) {
		return new FluentList<>(collection);
	}

	public T first() {
		return size() > 0 ? get(0) : null;
	}

	public T firstOr(T defaultValue) {
		return size() > 0 ? get(0) : defaultValue;
	}

	/**
	 * Removal goes through removeAll and so through equals, so any element equal to a matching one
	 * is removed as well.
	 */
	public FluentList<T> removeMatching(Predicate<T> pred) {
		removeAll(filter(pred));
		return this;
	}

	// Null results of the mapper are left out.
	public <TRes> FluentList<TRes> mapAll(Mapper<TRes, T> mapper) {
		FluentList<TRes> result = new FluentList<>(size());
		for(T item : this)
		{
			TRes res = mapper.map(item);
			if (res != null)
				result.add(res);
		}

		return result;
	}

	public FluentList<T> filter(Predicate<T> pred) {
		FluentList<T> result = new FluentList<>();
		for (T item : this)
			if (pred.test(item))
				result.add(item);
		return result;
	}
}
