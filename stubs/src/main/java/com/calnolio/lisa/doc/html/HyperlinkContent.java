// Stand-in for the maker's library com.calnolio.lisa.doc.html: a plain stand-in of the UI framework.
package com.calnolio.lisa.doc.html;

public class HyperlinkContent extends MediaContent {

	private java.awt.Component text;

	public HyperlinkContent(String a, String b) {
	}

	public HyperlinkContent(ln.base_data.Data<?> text, String href) {
	}

	public HyperlinkContent(ln.base_data.i18n.UIText a, String b) {
	}

	public HyperlinkContent(ln.base_data.Data<?> a, String b, ln.base_data.Data<?> c) {
	}

	public void setText(java.awt.Component a) {
		this.text = a;
	}
}
