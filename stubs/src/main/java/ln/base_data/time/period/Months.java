// Stand-in for the maker's library ln.base_data: a number of months.
package ln.base_data.time.period;

import java.time.*;

import ln.base_data.AbstractUnsortableData;
import ln.base_data.BasicDataType;
import ln.base_data.DataType;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.text.Text;


public class Months extends AbstractUnsortableData<Months> implements Comparable<Months> {

	public static final Months NIL = new Months();
	public static final DataType<Months> TYPE = new BasicDataType<>("Months", NIL, s -> new Months(Long.parseLong(s.trim())));

	final long value;

	private Months() {
		super(NIL_INSTANCE);
		this.value = Long.MIN_VALUE;
	}

	Months(long value) {
		this.value = value;
	}

	public static Months valueOf(int months) {
		return new Months(months);
	}

	public int getMonths() {
		return (int) value;
	}

	@Override
	protected Text formatNotNIL(DataFormatContext dfc) {
		return Text.valueOf(String.valueOf(value));
	}

	@Override
	public DataType<Months> getDataType() {
		return TYPE;
	}

	@Override
	public String toString() {
		return isNIL() ? "" : String.valueOf(value);
	}

	@Override
	protected boolean equalsNotNIL(Months o) {
		return value == o.value;
	}

	@Override
	protected int hashCodeNotNIL() {
		return Long.hashCode(value);
	}

	@Override
	public int compareTo(Months o) {
		return isNIL() ? (o.isNIL() ? 0 : -1) : o.isNIL() ? 1 : Long.compare(value, o.value);
	}
}
