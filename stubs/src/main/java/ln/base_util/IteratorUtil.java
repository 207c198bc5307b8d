// Stand-in for the maker's library ln.base_util: iterators that filter, map, join or walk trees, and collecting them.
package ln.base_util;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.Spliterators;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public final class IteratorUtil {

	private IteratorUtil() {
	}

	/** An iterator that holds resources until closed. */
	public interface ClosableIterator<T> extends Iterator<T>, AutoCloseable {
		@Override
		void close();
	}

	/** Hands on the elements the filter accepts; override accept or give a predicate. */
	public static class FilterIterator<T> implements Iterator<T> {
		private final Iterator<? extends T> source;
		private final Predicate<? super T> predicate;
		private T next;
		private boolean hasNext;

		public FilterIterator(Iterator<? extends T> source) {
			this(source, null);
		}

		public FilterIterator(Iterator<? extends T> source, Predicate<? super T> predicate) {
			this.source = source;
			this.predicate = predicate;
		}

		public boolean accept(T element) {
			return predicate == null || predicate.test(element);
		}

		@Override
		public boolean hasNext() {
			while (!hasNext && source.hasNext()) {
				T candidate = source.next();
				if (accept(candidate)) {
					next = candidate;
					hasNext = true;
				}
			}
			return hasNext;
		}

		@Override
		public T next() {
			if (!hasNext()) {
				throw new NoSuchElementException();
			}
			hasNext = false;
			return next;
		}
	}

	/** Maps each element with filter; elements mapped to null are left out. */
	public static class TypeFilterIterator<T, S> implements Iterator<T> {
		private final Iterator<? extends S> source;
		private final Function<? super S, ? extends T> function;
		private T next;

		public TypeFilterIterator(Iterator<? extends S> source) {
			this(source, null);
		}

		public TypeFilterIterator(Iterator<? extends S> source, Function<? super S, ? extends T> function) {
			this.source = source;
			this.function = function;
		}

		public T filter(S input) {
			return function.apply(input);
		}

		@Override
		public boolean hasNext() {
			while (next == null && source.hasNext()) {
				next = filter(source.next());
			}
			return next != null;
		}

		@Override
		public T next() {
			if (!hasNext()) {
				throw new NoSuchElementException();
			}
			T result = next;
			next = null;
			return result;
		}
	}

	/** Hands on the elements that are instances of a class. */
	public static class ClassFilterIterator<T> extends TypeFilterIterator<T, Object> {
		public ClassFilterIterator(Iterator<?> source, Class<T> type) {
			super(source, o -> type.isInstance(o) ? type.cast(o) : null);
		}
	}

	/** Maps each element with unwrap. */
	public abstract static class UnwrapIterator<T, S> implements Iterator<T> {
		private final Iterator<? extends S> source;

		public UnwrapIterator(Iterator<? extends S> source) {
			this.source = source;
		}

		public abstract T unwrap(S original);

		@Override
		public boolean hasNext() {
			return source.hasNext();
		}

		@Override
		public T next() {
			return unwrap(source.next());
		}
	}

	/** Runs through several iterators one after the other. */
	public static class MultipleIterator<T> implements Iterator<T> {
		private final Iterator<? extends Iterator<? extends T>> iterators;
		private Iterator<? extends T> current = Collections.emptyIterator();

		public MultipleIterator(Iterator<? extends T>[] iterators) {
			this(Arrays.asList(iterators));
		}

		public MultipleIterator(List<? extends Iterator<? extends T>> iterators) {
			this.iterators = iterators.iterator();
		}

		@Override
		public boolean hasNext() {
			while (!current.hasNext() && iterators.hasNext()) {
				current = iterators.next();
			}
			return current.hasNext();
		}

		@Override
		public T next() {
			if (!hasNext()) {
				throw new NoSuchElementException();
			}
			return current.next();
		}
	}

	public static <T> Iterator<T> getEmptyIterator() {
		return Collections.emptyIterator();
	}

	public static <T> Iterator<T> getSingleIterator(T element) {
		return Collections.singletonList(element).iterator();
	}

	public static <T> FilterIterator<T> getFilterIterator(Iterator<? extends T> source, Predicate<? super T> predicate) {
		return new FilterIterator<>(source, predicate);
	}

	public static <T> FilterIterator<T> createFilterIterator(Iterator<? extends T> source, Predicate<? super T> predicate) {
		return new FilterIterator<>(source, predicate);
	}

	public static <S, T> Iterator<T> getTypeFilterIterator(Iterator<? extends S> source, Function<? super S, ? extends T> function) {
		return new TypeFilterIterator<>(source, function);
	}

	/** All nodes of the tree, depth first, the root first. */
	public static <T> Iterator<T> getTreeIterator(Tree<T> tree) {
		return getTreeIterator(tree.getRoot(), tree::getChildren);
	}

	/** All nodes below the root (given the children of each), depth first, the root first. */
	public static <T> Iterator<T> getTreeIterator(T root, Function<? super T, ? extends Iterator<? extends T>> children) {
		final Deque<Iterator<? extends T>> stack = new ArrayDeque<>();
		stack.push(getSingleIterator(root));
		return new Iterator<T>() {
			@Override
			public boolean hasNext() {
				while (!stack.isEmpty() && !stack.peek().hasNext()) {
					stack.pop();
				}
				return !stack.isEmpty();
			}

			@Override
			public T next() {
				if (!hasNext()) {
					throw new NoSuchElementException();
				}
				T node = stack.peek().next();
				Iterator<? extends T> c = children.apply(node);
				if (c != null) {
					stack.push(c);
				}
				return node;
			}
		};
	}

	public static int getIterationCount(Iterator<?> iterator) {
		int count = 0;
		while (iterator.hasNext()) {
			iterator.next();
			count++;
		}
		return count;
	}

	public static <T> List<T> buildList(Iterator<? extends T> iterator) {
		List<T> list = new ArrayList<>();
		iterator.forEachRemaining(list::add);
		return list;
	}

	/** Adds the elements to the given list and returns it. */
	public static <T> List<T> buildList(Iterator<? extends T> iterator, List<T> target) {
		iterator.forEachRemaining(target::add);
		return target;
	}

	public static <T> Set<T> buildSet(Iterator<? extends T> iterator) {
		Set<T> set = new LinkedHashSet<>();
		iterator.forEachRemaining(set::add);
		return set;
	}

	public static <T> Stream<T> buildStream(Iterator<T> iterator) {
		return StreamSupport.stream(Spliterators.spliteratorUnknownSize(iterator, 0), false);
	}
}
