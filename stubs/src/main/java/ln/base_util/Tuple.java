// Stand-in for the maker's library ln.base_util: a pair of two values.
package ln.base_util;

import java.util.Objects;

public class Tuple<A, B> {

	private final A first;
	private final B second;

	public Tuple(A first, B second) {
		this.first = first;
		this.second = second;
	}

	public A getElement1() {
		return first;
	}

	public B getElement2() {
		return second;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Tuple && Objects.equals(((Tuple<?, ?>) o).first, first) && Objects.equals(((Tuple<?, ?>) o).second, second);
	}

	@Override
	public int hashCode() {
		return Objects.hash(first, second);
	}

	@Override
	public String toString() {
		return "(" + first + ", " + second + ")";
	}
}
