// Stand-in for the maker's library ln.base_data: a duration to the millisecond (held as milliseconds).
package ln.base_data.time.period;

import java.time.*;

import ln.base_data.AbstractLongData;
import ln.base_data.BasicDataType;
import ln.base_data.DataType;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.text.Text;

public class TimeMS extends AbstractLongData<TimeMS> {

	public static final TimeMS NIL = new TimeMS();
	public static final DataType<TimeMS> TYPE = new BasicDataType<>("TimeMS", NIL, s -> new TimeMS(Long.parseLong(s.trim())));

	private TimeMS() {
		super(NIL_INSTANCE, Long.MIN_VALUE);
	}

	TimeMS(long value) {
		super(value);
	}

	public static TimeMS valueOf(long millis) {
		return new TimeMS(millis);
	}

	@Override
	protected Text formatNotNIL(DataFormatContext dfc) {
		return Text.valueOf(value + " ms");
	}

	@Override
	public DataType<TimeMS> getDataType() {
		return TYPE;
	}
}
