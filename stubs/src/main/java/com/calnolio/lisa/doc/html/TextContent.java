// Stand-in for the maker's library com.calnolio.lisa.doc.html: a plain stand-in of the UI framework.
package com.calnolio.lisa.doc.html;

public class TextContent extends MediaContent {

	private String characterStyleID;

	public TextContent(ln.base_data.Data<?> a) {
	}

	public TextContent(String a) {
	}

	public TextContent(ln.base_data.Data<?> a, String b, ln.base_data.locale.DataFormatContext c) {
	}

	public TextContent(Object a) {
	}

	public TextContent(String a, String b) {
	}

	public TextContent(ln.base_data.Data<?> a, String b) {
	}

	public TextContent(ln.base_data.Data<?> a, ln.base_data.locale.DataFormatContext b) {
	}

	public TextContent(ln.base_data.i18n.UIText a, ln.base_data.locale.DataFormatContext b) {
	}

	public void setCharacterStyleID(String a) {
		this.characterStyleID = a;
	}
}
