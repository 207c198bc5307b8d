// Stand-in for the maker's library ln.base_data: a month of any year (1 = January).
package ln.base_data.time.point;

import java.time.*;

import ln.base_data.AbstractLongData;
import ln.base_data.BasicDataType;
import ln.base_data.DataType;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.text.Text;

public class MonthOfYear extends AbstractLongData<MonthOfYear> {

	public static final MonthOfYear NIL = new MonthOfYear();
	public static final DataType<MonthOfYear> TYPE = new BasicDataType<>("MonthOfYear", NIL, s -> new MonthOfYear(Long.parseLong(s.trim())));

	private MonthOfYear() {
		super(NIL_INSTANCE, 0);
	}

	MonthOfYear(long value) {
		super(value);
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
}
