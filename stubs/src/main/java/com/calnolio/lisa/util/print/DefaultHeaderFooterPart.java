// Stand-in for the maker's library com.calnolio.lisa.util: one part of a header or footer: the page number (1), the time of printing (2) or the title (3), maybe bold or italic.
package com.calnolio.lisa.util.print;

import java.text.DateFormat;

public class DefaultHeaderFooterPart {

	public static final int PAGE_NUMBER = 1;
	public static final int PRINT_TIME = 2;
	public static final int TITLE = 3;

	private final int contentType;
	private final boolean bold;
	private final boolean italic;

	public DefaultHeaderFooterPart(int contentType, boolean bold, boolean italic) {
		this.contentType = contentType;
		this.bold = bold;
		this.italic = italic;
	}

	protected String createString(PrintContext context) {
		switch (contentType) {
			case PAGE_NUMBER:
				return context.getPageNumber() + " / " + context.getPageCount();
			case PRINT_TIME:
				return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(context.getPrintTime());
			case TITLE:
				return context.getTitle() == null ? "" : context.getTitle();
			default:
				return "";
		}
	}

	/** The text of this part for the page. */
	public String getText(PrintContext context) {
		return createString(context);
	}
}
