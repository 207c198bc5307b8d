// Stand-in for the maker's library ln.base_data: a translated multi-line text.
package ln.base_data.i18n;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import ln.base_data.BasicDataType;
import ln.base_data.DataType;

public class UITextBlock extends UIText {

	public static final UITextBlock NIL = new UITextBlock(Collections.emptyMap(), Collections.emptyList());
	@SuppressWarnings({"unchecked", "rawtypes"})
	public static final ln.base_data.AbstractDataType<UITextBlock> TYPE = (ln.base_data.AbstractDataType) new BasicDataType<UIText>("UITextBlock", NIL,
			s -> new UITextBlock(decodeTexts(s), Collections.emptyList()), UIText::encodeTexts);

	protected UITextBlock(Map<String, String> texts, List<Map.Entry<String, Object>> params) {
		super(texts, params);
	}

	public static UITextBlock DE(String text) {
		return text == null ? NIL : new UITextBlock(Map.of("de", text), Collections.emptyList());
	}

	public static UITextBlock GLOBAL(String text) {
		return text == null ? NIL : new UITextBlock(Map.of(GLOBAL_LANGUAGE, text), Collections.emptyList());
	}

	public static UIUnicodeBuilder.TextPart<UITextBlock> textDE(String text) {
		return new UIUnicodeBuilder.TextPart<>("de", text, UITextBlock::new);
	}

	public static UIUnicodeBuilder.TextPart<UITextBlock> textGlobal(String text) {
		return new UIUnicodeBuilder.TextPart<>(GLOBAL_LANGUAGE, text, UITextBlock::new);
	}
}
