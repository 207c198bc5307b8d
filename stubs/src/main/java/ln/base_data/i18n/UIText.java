// Stand-in for the maker's library ln.base_data: a translated text.
package ln.base_data.i18n;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import ln.base_data.BasicDataType;
import ln.base_data.DataType;

public class UIText extends UIUnicodeData<UIText> implements ln.base_data.text.Text {

	public static final UIText NIL = new UIText(Collections.emptyMap(), Collections.emptyList());
	public static final BasicDataType<UIText> TYPE = new BasicDataType<>("UIText", NIL,
			s -> new UIText(decodeTexts(s), Collections.emptyList()), UIText::encodeTexts);

	protected UIText(Map<String, String> texts, List<Map.Entry<String, Object>> params) {
		super(texts, params);
	}

	public static UIText DE(String text) {
		return text == null ? NIL : new UIText(Map.of("de", text), Collections.emptyList());
	}

	public static UIText GLOBAL(String text) {
		return text == null ? NIL : new UIText(Map.of(GLOBAL_LANGUAGE, text), Collections.emptyList());
	}

	public static UIUnicodeBuilder.TextPart<? extends UIText> textDE(String text) {
		return new UIUnicodeBuilder.TextPart<>("de", text, UIText::new);
	}

	public static UIUnicodeBuilder.TextPart<? extends UIText> textGlobal(String text) {
		return new UIUnicodeBuilder.TextPart<>(GLOBAL_LANGUAGE, text, UIText::new);
	}

	public static UIUnicodeBuilder.Condition<UIText> iif(boolean condition) {
		return new UIUnicodeBuilder.Condition<>(condition, UIText::new);
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	@Override
	public DataType<UIText> getDataType() {
		return TYPE;
	}
}
