// Stand-in for the maker's library ln.base_data: an IETF language tag such as de-DE.
package ln.base_data.locale;

import java.util.Locale;

import ln.base_data.BasicDataType;
import ln.base_data.DataType;
import ln.base_data.text.AbstractTextData;

public class LanguageTag extends AbstractTextData<LanguageTag> implements Comparable<LanguageTag> {

	public static final LanguageTag NIL = new LanguageTag("");
	public static final LanguageTag de_DE = new LanguageTag("de-DE");
	public static final DataType<LanguageTag> TYPE = new BasicDataType<>("LanguageTag", NIL, LanguageTag::of);

	protected LanguageTag(String value) {
		super(value);
	}

	public static LanguageTag of(String tag) {
		return tag == null || tag.isEmpty() ? NIL : new LanguageTag(Locale.forLanguageTag(tag.replace('_', '-')).toLanguageTag());
	}

	public String getName() {
		return value;
	}

	public Locale getLocale() {
		return Locale.forLanguageTag(value);
	}

	@Override
	public DataType<LanguageTag> getDataType() {
		return TYPE;
	}

	@Override
	public int compareTo(LanguageTag o) {
		return value.compareTo(o.value);
	}
}
