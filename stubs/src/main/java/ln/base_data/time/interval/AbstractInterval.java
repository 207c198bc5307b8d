// Stand-in for the maker's library ln.base_data: shared base of the intervals (DateInterval, UTC_Interval): a start and an end, both included.
package ln.base_data.time.interval;

import java.util.Objects;
import java.util.function.BiFunction;

import ln.base_data.AbstractUnsortableData;
import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.text.Text;
import ln.base_encode.DecodingException;

abstract class AbstractInterval<P extends Data<? super P> & Comparable<? super P>, T extends AbstractInterval<P, T>> extends AbstractUnsortableData<T> {

	final P start;
	final P end;

	AbstractInterval(P start, P end, boolean nil) {
		super(nil ? NIL_INSTANCE : null);
		this.start = start;
		this.end = end;
	}

	/** Decodes "start/end" (or a single point) with the points' type. */
	static <P, T> T decode(String s, DataType<P> pointType, BiFunction<P, P, T> valueOf) {
		String[] parts = s.split("/", 2);
		try {
			return valueOf.apply(pointType.decode(parts[0]), pointType.decode(parts.length > 1 ? parts[1] : parts[0]));
		} catch (DecodingException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public P getStart() {
		return start;
	}

	public P getEnd() {
		return end;
	}

	public boolean contains(P point) {
		return !isNIL() && point != null && !point.isNIL() && start.compareTo(point) <= 0 && end.compareTo(point) >= 0;
	}

	public boolean contains(T other) {
		return !isNIL() && other != null && !other.isNIL() && contains(other.start) && contains(other.end);
	}

	public boolean intersects(T other) {
		return !isNIL() && other != null && !other.isNIL() && start.compareTo(other.end) <= 0 && end.compareTo(other.start) >= 0;
	}

	@Override
	protected Text formatNotNIL(DataFormatContext dfc) {
		return Text.valueOf(start.format(dfc).stringValue() + " - " + end.format(dfc).stringValue());
	}

	@Override
	public String toString() {
		return isNIL() ? "" : start + "/" + end;
	}

	@Override
	protected boolean equalsNotNIL(T o) {
		return start.equals(o.start) && end.equals(o.end);
	}

	@Override
	protected int hashCodeNotNIL() {
		return Objects.hash(start, end);
	}
}
