// Stand-in for the maker's library ln.base_data: a month of any year (1 = January).
package ln.base_data.time.point;

import java.time.*;

import ln.base_data.AbstractUnsortableData;
import ln.base_data.BasicDataType;
import ln.base_data.DataType;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.text.Text;


public class MonthOfYear extends AbstractUnsortableData<MonthOfYear> implements Comparable<MonthOfYear> {

	public static final MonthOfYear NIL = new MonthOfYear();
	public static final DataType<MonthOfYear> TYPE = new BasicDataType<>("MonthOfYear", NIL, s -> new MonthOfYear(Long.parseLong(s.trim())));

	final long value;

	private MonthOfYear() {
		super(NIL_INSTANCE);
		this.value = 0;
	}

	MonthOfYear(long value) {
		this.value = value;
	}

	public static MonthOfYear valueOf(int month) {
		return new MonthOfYear(java.time.Month.of(month).getValue());
	}

	public int getMonth() {
		return (int) value;
	}

	@Override
	protected Text formatNotNIL(DataFormatContext dfc) {
		return Text.valueOf(java.time.Month.of((int) value).getDisplayName(java.time.format.TextStyle.FULL,
				dfc == null ? java.util.Locale.GERMANY : dfc.getLocale()));
	}

	@Override
	public DataType<MonthOfYear> getDataType() {
		return TYPE;
	}

	@Override
	public String toString() {
		return isNIL() ? "" : String.valueOf(value);
	}

	@Override
	protected boolean equalsNotNIL(MonthOfYear o) {
		return value == o.value;
	}

	@Override
	protected int hashCodeNotNIL() {
		return Long.hashCode(value);
	}

	@Override
	public int compareTo(MonthOfYear o) {
		return isNIL() ? (o.isNIL() ? 0 : -1) : o.isNIL() ? 1 : Long.compare(value, o.value);
	}
}
