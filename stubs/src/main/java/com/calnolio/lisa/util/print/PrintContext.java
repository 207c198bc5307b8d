// Stand-in for the maker's library com.calnolio.lisa.util: what a header or footer may show while printing (page, page count, time of printing, title); this stand-in prints no pages, so none is made.
package com.calnolio.lisa.util.print;

import java.util.Date;

public class PrintContext {

	private final int pageNumber;
	private final int pageCount;
	private final Date printTime;
	private final String title;

	public PrintContext(int pageNumber, int pageCount, Date printTime, String title) {
		this.pageNumber = pageNumber;
		this.pageCount = pageCount;
		this.printTime = printTime;
		this.title = title;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public int getPageCount() {
		return pageCount;
	}

	public Date getPrintTime() {
		return printTime;
	}

	public String getTitle() {
		return title;
	}
}
