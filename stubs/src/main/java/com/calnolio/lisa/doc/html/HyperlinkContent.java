// Stand-in for the maker's library com.calnolio.lisa.doc.html: a link (text and target) in a paragraph of a media document.
package com.calnolio.lisa.doc.html;

import ln.base_data.Data;

public class HyperlinkContent extends MediaContent {

	private String text;
	private final String href;
	private final String toolTip;

	public HyperlinkContent(String text, String href) {
		this.text = text == null ? "" : text;
		this.href = href;
		this.toolTip = null;
	}

	public HyperlinkContent(Data<?> text, String href) {
		this(text == null ? "" : String.valueOf(text), href);
	}

	public HyperlinkContent(Data<?> text, String href, Data<?> toolTip) {
		this.text = text == null ? "" : String.valueOf(text);
		this.href = href;
		this.toolTip = toolTip == null ? null : String.valueOf(toolTip);
	}

	public void setText(Object text) {
		this.text = text == null ? "" : String.valueOf(text);
	}

	@Override
	public String getText() {
		return text;
	}

	public String getHref() {
		return href;
	}

	public String getToolTip() {
		return toolTip;
	}

	@Override
	public String toString() {
		return text;
	}
}
