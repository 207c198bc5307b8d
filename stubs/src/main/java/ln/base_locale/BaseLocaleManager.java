// Stand-in for the maker's library ln.base_locale: holds the locale of this process and the language of the user's data.
package ln.base_locale;

import java.text.Collator;
import java.util.Locale;

import ln.base_data.locale.DataFormatContext;
import ln.base_data.text.Text;

public class BaseLocaleManager {

	private static final BaseLocaleManager INSTANCE = new BaseLocaleManager();

	private volatile DataFormatContext dataFormatContext = new DataFormatContext(Locale.GERMANY);
	private volatile Text userDataLanguage = Text.valueOf("de");

	public static BaseLocaleManager get() {
		return INSTANCE;
	}

	public static DataFormatContext getDataFormatContext() {
		return INSTANCE.dataFormatContext;
	}

	/** The UI's language and formats changed: values are shown in them from now on. */
	public static void setDataFormatContext(DataFormatContext dataFormatContext) {
		INSTANCE.dataFormatContext = dataFormatContext;
	}

	public Text getUserDataLanguage() {
		return userDataLanguage;
	}

	public static int compareStrings(String a, String b) {
		return Collator.getInstance(getDataFormatContext().getLocale()).compare(a == null ? "" : a, b == null ? "" : b);
	}
}
