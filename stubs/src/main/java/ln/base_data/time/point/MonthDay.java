// Stand-in for the maker's library ln.base_data: a day of a month of any year (held as month*100 + day).
package ln.base_data.time.point;

import java.time.*;

import ln.base_data.AbstractLongData;
import ln.base_data.BasicDataType;
import ln.base_data.DataType;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.text.Text;

public class MonthDay extends AbstractLongData<MonthDay> {

	public static final MonthDay NIL = new MonthDay();
	public static final DataType<MonthDay> TYPE = new BasicDataType<>("MonthDay", NIL, s -> new MonthDay(Long.parseLong(s.trim())));

	private MonthDay() {
		super(NIL_INSTANCE, 0);
	}

	MonthDay(long value) {
		super(value);
	}

	public static final MonthDay FIRST = new MonthDay(101);
	public static final MonthDay LAST = new MonthDay(1231);

	public static MonthDay valueOf(int month, int day) {
		return new MonthDay(month * 100L + day);
	}

	public int getMonth() {
		return (int) (value / 100);
	}

	public int getDay() {
		return (int) (value % 100);
	}

	@Override
	protected Text formatNotNIL(DataFormatContext dfc) {
		return Text.valueOf(String.format("%02d.%02d.", getDay(), getMonth()));
	}

	@Override
	public DataType<MonthDay> getDataType() {
		return TYPE;
	}
}
