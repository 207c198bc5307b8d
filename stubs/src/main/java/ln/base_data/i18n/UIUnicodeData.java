// Stand-in for the maker's library ln.base_data: a text given per language (or once for all languages) with named parameters filled in when shown.
package ln.base_data.i18n;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.text.Text;
import ln.base_data.text.TextData;

public abstract class UIUnicodeData<T extends UIUnicodeData<T>> implements TextData<T> {

	/** Language key of a text that is the same in all languages. */
	public static final String GLOBAL_LANGUAGE = "";

	final Map<String, String> texts;
	final List<Map.Entry<String, Object>> params;

	protected UIUnicodeData(Map<String, String> texts, List<Map.Entry<String, Object>> params) {
		this.texts = Collections.unmodifiableMap(new LinkedHashMap<>(texts));
		this.params = Collections.unmodifiableList(new ArrayList<>(params));
	}

	@Override
	public boolean isNIL() {
		return texts.isEmpty();
	}

	/** The template for the language of the context, falling back on the global, German, then any text. */
	String template(DataFormatContext dfc) {
		Locale locale = dfc == null ? DisplayDataFormatContextManager.getDisplayDataFormatContext().getLocale() : dfc.getLocale();
		String t = texts.get(locale.getLanguage());
		if (t == null && !locale.getLanguage().isEmpty()) {
			t = texts.get(locale.toLanguageTag());
		}
		if (t == null) {
			t = texts.get(GLOBAL_LANGUAGE);
		}
		if (t == null) {
			t = texts.get("de");
		}
		if (t == null && !texts.isEmpty()) {
			t = texts.values().iterator().next();
		}
		return t == null ? "" : t;
	}

	@Override
	public Text format(DataFormatContext dfc) {
		String result = template(dfc);
		List<Map.Entry<String, Object>> sorted = new ArrayList<>(params);
		sorted.sort(Comparator.comparingInt((Map.Entry<String, Object> e) -> e.getKey().length()).reversed());
		for (Map.Entry<String, Object> param : sorted) {
			result = result.replace(param.getKey(), formatParam(param.getValue(), dfc));
		}
		return Text.safeValueOf(result);
	}

	static String formatParam(Object value, DataFormatContext dfc) {
		if (value instanceof Data) {
			Text text = ((Data<?>) value).format(dfc == null ? DisplayDataFormatContextManager.getDisplayDataFormatContext() : dfc);
			return text == null ? "" : text.stringValue();
		}
		if (value instanceof Text) {
			return ((Text) value).stringValue();
		}
		return String.valueOf(value);
	}

	/** The text in the language of the context. */
	public Text translate(DataFormatContext dfc) {
		return format(dfc);
	}

	/** The coding for storage: the text itself if it has one language, else a JSON object of language to text (parameters filled in). */
	String encodeTexts() {
		if (texts.size() <= 1) {
			return format(null).stringValue();
		}
		Map<String, String> result = new LinkedHashMap<>();
		for (String language : texts.keySet()) {
			result.put(language, format(new DataFormatContext(language.isEmpty() ? Locale.ROOT : Locale.forLanguageTag(language))).stringValue());
		}
		try {
			return new com.fasterxml.jackson.databind.ObjectMapper().writeValueAsString(result);
		} catch (com.fasterxml.jackson.core.JsonProcessingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Reads what encodeTexts wrote: a JSON object of language to text, else one text for all languages. */
	@SuppressWarnings("unchecked")
	static Map<String, String> decodeTexts(String encoded) {
		if (encoded.startsWith("{")) {
			try {
				return new com.fasterxml.jackson.databind.ObjectMapper().readValue(encoded, LinkedHashMap.class);
			} catch (java.io.IOException e) {
				// not JSON: a plain text
			}
		}
		return Collections.singletonMap(GLOBAL_LANGUAGE, encoded);
	}

	public String stringValue() {
		return format(null).stringValue();
	}

	@Override
	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass() && ((UIUnicodeData<?>) o).texts.equals(texts)
				&& ((UIUnicodeData<?>) o).params.equals(params);
	}

	@Override
	public int hashCode() {
		return texts.hashCode();
	}

	@Override
	public String toString() {
		return stringValue();
	}
}
