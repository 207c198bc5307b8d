// Stand-in for the maker's library ln.base_data: a number of days.
package ln.base_data.time.period;

import java.time.*;

import ln.base_data.AbstractLongData;
import ln.base_data.BasicDataType;
import ln.base_data.DataType;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.text.Text;

public class Days extends AbstractLongData<Days> {

	public static final Days NIL = new Days();
	public static final DataType<Days> TYPE = new BasicDataType<>("Days", NIL, s -> new Days(Long.parseLong(s.trim())));

	private Days() {
		super(NIL_INSTANCE, Long.MIN_VALUE);
	}

	Days(long value) {
		super(value);
	}

	public static final Days ONE_WEEK = new Days(7);

	public static Days valueOf(long days) {
		return new Days(days);
	}

	public int getPeriodLength() {
		return (int) value;
	}

	public long getDays() {
		return value;
	}

	@Override
	protected Text formatNotNIL(DataFormatContext dfc) {
		return Text.valueOf(String.valueOf(value));
	}

	@Override
	public DataType<Days> getDataType() {
		return TYPE;
	}
}
