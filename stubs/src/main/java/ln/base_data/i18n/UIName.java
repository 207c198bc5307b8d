// Stand-in for the maker's library ln.base_data: a translated name.
package ln.base_data.i18n;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import ln.base_data.BasicDataType;
import ln.base_data.DataType;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.locale.LanguageTag;
import ln.base_data.text.Name;

public class UIName extends UIText implements ln.base_data.text.Name {

	public static final UIName NIL = new UIName(Collections.emptyMap(), Collections.emptyList());
	@SuppressWarnings({"unchecked", "rawtypes"})
	public static final ln.base_data.text.NameData.NameDataType<UIName> TYPE = (ln.base_data.text.NameData.NameDataType) ln.base_data.text.NameData.createNameDataType("UIName", (UIText) NIL,
			s -> new UIName(decodeTexts(s), Collections.emptyList()), UIText::encodeTexts);

	protected UIName(Map<String, String> texts, List<Map.Entry<String, Object>> params) {
		super(texts, params);
	}

	public static UIName DE(String text) {
		return text == null ? NIL : new UIName(Map.of("de", text), Collections.emptyList());
	}

	public static UIName GLOBAL(String text) {
		return text == null ? NIL : new UIName(Map.of(GLOBAL_LANGUAGE, text), Collections.emptyList());
	}

	public static UIName GLOBAL(ln.base_data.text.NameData<?> name) {
		return name == null || name.isNIL() ? NIL : GLOBAL(name.getGlobalName().stringValue());
	}

	@Override
	public Name translateToName() {
		return Name.valueOf(format(null).stringValue());
	}

	@Override
	public Name getGlobalName() {
		String t = texts.get(GLOBAL_LANGUAGE);
		return Name.valueOf(t != null ? t : template(new DataFormatContext(java.util.Locale.GERMANY)));
	}

	/** The name in the language of the context. */
	@Override
	public Name translate(DataFormatContext dfc) {
		return Name.valueOf(format(dfc).stringValue());
	}

	/** The name in the language of the context. */
	public Name getDefaultValue(DataFormatContext dfc) {
		return Name.valueOf(format(dfc).stringValue());
	}

	/** The names per language ("" stands as the NIL language tag for the global name). */
	public ReadableDataMap<LanguageTag, Name> getLocalizedTexts() {
		java.util.Map<LanguageTag, Name> map = new java.util.LinkedHashMap<>();
		for (java.util.Map.Entry<String, String> e : texts.entrySet()) {
			map.put(e.getKey().isEmpty() ? LanguageTag.NIL : LanguageTag.of(e.getKey()), Name.valueOf(e.getValue()));
		}
		return ReadableDataMap.valueOf(map);
	}

	public int compareTo(UIName other, DataFormatContext dfc) {
		return ln.base_locale.BaseLocaleManager.compareStrings(format(dfc).stringValue(), other.format(dfc).stringValue());
	}

	public static UIUnicodeBuilder.TextPart<UIName> nameDE(String text) {
		return new UIUnicodeBuilder.TextPart<>("de", text, UIName::new);
	}

	public static UIUnicodeBuilder.TextPart<UIName> nameGlobal(String text) {
		return new UIUnicodeBuilder.TextPart<>(GLOBAL_LANGUAGE, text, UIName::new);
	}
}
