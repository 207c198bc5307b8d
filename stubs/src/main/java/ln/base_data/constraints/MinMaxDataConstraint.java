// Stand-in for the maker's library ln.base_data: allows only values between a lower and an upper bound (each included or not).
package ln.base_data.constraints;

public class MinMaxDataConstraint<T extends Comparable<? super T>> implements DataConstraint<T> {

	private final T min;
	private final boolean minIncluded;
	private final T max;
	private final boolean maxIncluded;

	public MinMaxDataConstraint(T min, boolean minIncluded, T max, boolean maxIncluded) {
		this.min = min;
		this.minIncluded = minIncluded;
		this.max = max;
		this.maxIncluded = maxIncluded;
	}

	@Override
	public boolean isValid(T value) {
		if (value == null) {
			return true;
		}
		if (min != null) {
			int c = value.compareTo(min);
			if (c < 0 || (c == 0 && !minIncluded)) {
				return false;
			}
		}
		if (max != null) {
			int c = value.compareTo(max);
			if (c > 0 || (c == 0 && !maxIncluded)) {
				return false;
			}
		}
		return true;
	}
}
