// Stand-in for the maker's library ln.base_data: turns Data values into the strings shown to the user, in the display locale.
package ln.base_data.locale;

import java.util.function.Supplier;

import ln.base_data.Data;
import ln.base_data.text.Text;
import ln.base_locale.BaseLocaleManager;

public final class DisplayDataFormatContextManager {

	private DisplayDataFormatContextManager() {
	}

	public static DataFormatContext getDisplayDataFormatContext() {
		return BaseLocaleManager.getDataFormatContext();
	}

	public static DataFormatContext getDisplayDataFormatContext(DataFormatContext dfc) {
		return dfc == null ? getDisplayDataFormatContext() : dfc;
	}

	public static String toDisplayString(Data<?> data) {
		return toDisplayString(data, getDisplayDataFormatContext());
	}

	public static String toDisplayString(Data<?> data, DataFormatContext dfc) {
		if (data == null) {
			return "";
		}
		Text text = data.format(getDisplayDataFormatContext(dfc));
		return text == null ? "" : text.stringValue();
	}

	/** A Data value shown in the display locale; anything else as its string. */
	public static String toDisplayString(Object value) {
		if (value instanceof Data) {
			return toDisplayString((Data<?>) value);
		}
		return value instanceof Text ? ((Text) value).stringValue() : value == null ? "" : String.valueOf(value);
	}

	public static String toDisplayString(Supplier<Data> data) {
		return toDisplayString(data.get());
	}

	public static int length(Data<?> data) {
		return toDisplayString(data).length();
	}

	public static int compare(Data<?> a, Data<?> b) {
		return BaseLocaleManager.compareStrings(toDisplayString(a), toDisplayString(b));
	}
}
