// Stand-in for the maker's library ln.base_data: a number of months.
package ln.base_data.time.period;

import java.time.*;

import ln.base_data.AbstractLongData;
import ln.base_data.BasicDataType;
import ln.base_data.DataType;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.text.Text;

public class Months extends AbstractLongData<Months> {

	public static final Months NIL = new Months();
	public static final DataType<Months> TYPE = new BasicDataType<>("Months", NIL, s -> new Months(Long.parseLong(s.trim())));

	private Months() {
		super(NIL_INSTANCE, Long.MIN_VALUE);
	}

	Months(long value) {
		super(value);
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
}
