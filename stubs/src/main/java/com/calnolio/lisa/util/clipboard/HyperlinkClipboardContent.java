// Stand-in for the maker's library com.calnolio.lisa.util: links (name and URL) on the clipboard, as HTML and as text.
package com.calnolio.lisa.util.clipboard;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.ArrayList;
import java.util.List;

public class HyperlinkClipboardContent extends ClipboardContent {

	/** A link: its shown name and its URL. */
	public static class Hyperlink implements java.io.Serializable {

		private final String name;
		private final String url;

		public Hyperlink(String name, String url) {
			this.name = name;
			this.url = url;
		}

		public String getName() {
			return name;
		}

		public String getUrl() {
			return url;
		}
	}

	private static final DataFlavor HTML = htmlFlavor();

	private final List<Hyperlink> links;

	public HyperlinkClipboardContent(List<Hyperlink> links, byte type) {
		super(type, null, text(links), new DataFlavor[] { HTML });
		this.links = new ArrayList<>(links);
	}

	private static DataFlavor htmlFlavor() {
		try {
			return new DataFlavor("text/html;class=java.lang.String");
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String text(List<Hyperlink> links) {
		StringBuilder sb = new StringBuilder();
		for (Hyperlink l : links) {
			if (sb.length() > 0) {
				sb.append('\n');
			}
			sb.append(l.getUrl());
		}
		return sb.toString();
	}

	@Override
	public Object getTransferData(DataFlavor f) throws UnsupportedFlavorException {
		if (HTML.equals(f)) {
			StringBuilder sb = new StringBuilder("<html><body>");
			for (Hyperlink l : links) {
				sb.append("<a href=\"").append(l.getUrl()).append("\">").append(l.getName()).append("</a><br>");
			}
			return sb.append("</body></html>").toString();
		}
		return super.getTransferData(f);
	}
}
