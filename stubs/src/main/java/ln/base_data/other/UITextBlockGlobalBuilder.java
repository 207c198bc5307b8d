// Stand-in for the maker's library ln.base_data: builds a multi-line translated text out of parts (texts, values, line breaks).
package ln.base_data.other;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.i18n.UIUnicodeBuilder;

public class UITextBlockGlobalBuilder {

	private final List<Object> parts = new ArrayList<>();

	protected UITextBlockGlobalBuilder() {
	}

	public static UITextBlockGlobalBuilder create() {
		return new UITextBlockGlobalBuilder();
	}

	public static UITextBlockGlobalBuilder create(Object start) {
		return new UITextBlockGlobalBuilder().append(start);
	}

	public static UITextBlock join(Collection<?> parts, Object separator) {
		UITextBlockGlobalBuilder builder = new UITextBlockGlobalBuilder();
		boolean first = true;
		for (Object part : parts) {
			if (!first) {
				builder.append(separator);
			}
			builder.append(part);
			first = false;
		}
		return builder.toUITextBlock();
	}

	public UITextBlockGlobalBuilder append(Data<?> data) {
		if (data != null) {
			parts.add(data);
		}
		return this;
	}

	/** Appends a text (or any value, shown as its string). */
	public UITextBlockGlobalBuilder append(Object value) {
		if (value != null) {
			parts.add(value);
		}
		return this;
	}

	public UITextBlockGlobalBuilder append(String text) {
		if (text != null) {
			parts.add(text);
		}
		return this;
	}

	public UITextBlockGlobalBuilder appendLine() {
		parts.add("\n");
		return this;
	}

	public UITextBlockGlobalBuilder appendLines(int count) {
		for (int i = 0; i < count; i++) {
			appendLine();
		}
		return this;
	}

	public UITextBlockGlobalBuilder appendTab() {
		parts.add("\t");
		return this;
	}

	public boolean isEmpty() {
		return parts.isEmpty();
	}

	public UITextBlock toUITextBlock() {
		StringBuilder template = new StringBuilder();
		for (int i = 0; i < parts.size(); i++) {
			template.append("{#").append(i).append('}');
		}
		UIUnicodeBuilder.TextPart<UITextBlock> builder = UITextBlock.textGlobal(template.toString());
		for (int i = 0; i < parts.size(); i++) {
			builder.param("{#" + i + "}", parts.get(i));
		}
		return builder.build();
	}

	public UITextBlock build() {
		return toUITextBlock();
	}

	/** The text built so far, as a mail body takes it. */
	@Override
	public String toString() {
		return String.valueOf(toUITextBlock());
	}
}
