// Stand-in for the maker's library ln.base_data: a month of a year (held as year*12 + month-1).
package ln.base_data.time.point;

import java.time.*;

import ln.base_data.AbstractLongData;
import ln.base_data.BasicDataType;
import ln.base_data.DataType;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.text.Text;

public class Month extends AbstractLongData<Month> {

	public static final Month NIL = new Month();
	/** Decodes "yyyy-MM"; a day's code "yyyy-MM-dd" gives the day's month. */
	public static final DataType<Month> TYPE = new BasicDataType<>("Month", NIL, s -> valueOf(Integer.parseInt(s.trim().split("-")[0]), Integer.parseInt(s.trim().split("-")[1])));

	private Month() {
		super(NIL_INSTANCE, Long.MIN_VALUE);
	}

	Month(long value) {
		super(value);
	}

	public static Month valueOf(int year, int month) {
		return new Month(year * 12L + (month - 1));
	}

	public int getYear() {
		return (int) Math.floorDiv(value, 12L);
	}

	public int getMonth() {
		return (int) Math.floorMod(value, 12L) + 1;
	}

	public Month add(ln.base_data.time.period.Months months) {
		return isNIL() || months.isNIL() ? this : new Month(value + months.getMonths());
	}

	/** The month that many months later (a period of count+1 months ends there). */
	public Month createPeriod(int count) {
		return isNIL() ? this : new Month(value + count);
	}

	public boolean contains(Date date) {
		return !isNIL() && !date.isNIL() && date.getYear() == getYear() && date.getMonth() == getMonth();
	}

	public boolean contains(ln.base_data.time.interval.DateInterval interval) {
		return !interval.isNIL() && contains(interval.getStart()) && contains(interval.getEnd());
	}

	public Date getLastDayOfMonth() {
		return Date.valueOf(YearMonth.of(getYear(), getMonth()).atEndOfMonth());
	}

	@Override
	protected Text formatNotNIL(DataFormatContext dfc) {
		return Text.valueOf(String.format("%02d.%04d", getMonth(), getYear()));
	}

	@Override
	public DataType<Month> getDataType() {
		return TYPE;
	}

	@Override
	public String toString() {
		return isNIL() ? "" : String.format("%04d-%02d", getYear(), getMonth());
	}
}
