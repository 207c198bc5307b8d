// Stand-in for the maker's library com.calnolio.lisa.web: builds a small HTML page from tags and text.
package com.calnolio.lisa.web.shared;

import javax.swing.text.html.HTML;

public class HTMLContent {

	private final String title;
	private final StringBuilder body = new StringBuilder();

	public HTMLContent(String title) {
		this.title = title;
	}

	public void addStartTag(HTML.Tag tag) {
		body.append('<').append(tag).append('>');
	}

	public void addEndTag(HTML.Tag tag) {
		body.append("</").append(tag).append('>');
	}

	public void addContent(String text) {
		body.append(escape(text));
	}

	public String createHTMLText() {
		return "<html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body>" + body + "</body></html>";
	}

	private static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
