// Stand-in for the maker's library com.calnolio.lisa.doc.html: a run of text in a paragraph of a media document, maybe with a character style.
package com.calnolio.lisa.doc.html;

import ln.base_data.Data;
import ln.base_data.locale.DataFormatContext;

public class TextContent extends MediaContent {

	private final String text;

	public TextContent(String text) {
		this.text = text == null ? "" : text;
	}

	public TextContent(String text, String characterStyleID) {
		this(text);
		setCharacterStyleID(characterStyleID);
	}

	public TextContent(Data<?> data) {
		this(data == null ? "" : String.valueOf(data));
	}

	public TextContent(Data<?> data, String characterStyleID) {
		this(data);
		setCharacterStyleID(characterStyleID);
	}

	/** The value formatted for the context (its language and formats). */
	public TextContent(Data<?> data, DataFormatContext context) {
		this(data == null ? "" : context == null ? String.valueOf(data) : String.valueOf(data.format(context)));
	}

	public TextContent(Data<?> data, String characterStyleID, DataFormatContext context) {
		this(data, context);
		setCharacterStyleID(characterStyleID);
	}

	public TextContent(Object value) {
		this(value == null ? "" : String.valueOf(value));
	}

	@Override
	public String getText() {
		return text;
	}

	@Override
	public String toString() {
		return text;
	}
}
