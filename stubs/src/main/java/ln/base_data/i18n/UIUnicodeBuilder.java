// Stand-in for the maker's library ln.base_data: builds a translated text from per-language templates and named parameters.
package ln.base_data.i18n;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import ln.base_data.locale.LanguageTag;

public final class UIUnicodeBuilder {

	private UIUnicodeBuilder() {
	}

	public static class TextPart<T extends UIText> {

		private final Map<String, String> texts = new LinkedHashMap<>();
		private final List<Map.Entry<String, Object>> params = new ArrayList<>();
		private final BiFunction<Map<String, String>, List<Map.Entry<String, Object>>, T> factory;

		TextPart(String language, String text, BiFunction<Map<String, String>, List<Map.Entry<String, Object>>, T> factory) {
			this.factory = factory;
			if (text != null) {
				texts.put(language, text);
			}
		}

		public TextPart<T> param(String key, Object value) {
			params.add(new AbstractMap.SimpleImmutableEntry<>(key, value));
			return this;
		}

		public TextPart<T> text(LanguageTag language, String text) {
			texts.put(language.getLocale().getLanguage(), text);
			return this;
		}

		public TextPart<T> textDE(String text) {
			texts.put("de", text);
			return this;
		}

		public T build() {
			return factory.apply(texts, params);
		}
	}

	/** A choice between two texts, made by a condition. */
	public static class Condition<T extends UIText> {

		private final boolean condition;
		private final BiFunction<Map<String, String>, List<Map.Entry<String, Object>>, T> factory;
		private String thenText;
		private String thenLanguage;

		Condition(boolean condition, BiFunction<Map<String, String>, List<Map.Entry<String, Object>>, T> factory) {
			this.condition = condition;
			this.factory = factory;
		}

		public Condition<T> thenDE(String text) {
			this.thenText = text;
			this.thenLanguage = "de";
			return this;
		}

		public TextPart<T> otherwise(String text) {
			return new TextPart<>(thenLanguage, condition ? thenText : text, factory);
		}
	}
}
