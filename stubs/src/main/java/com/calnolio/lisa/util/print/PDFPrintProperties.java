// Stand-in for the maker's library com.calnolio.lisa.util: the page set-up for printing to PDF (name, paper size in points, landscape).
package com.calnolio.lisa.util.print;

import java.util.List;

public class PDFPrintProperties {

	public static final List<PDFPrintProperties> ADAM_PDFPRINTPROPERTIES = List.of(
			new PDFPrintProperties("A4", 595, 842, false), new PDFPrintProperties("A4 quer", 842, 595, true));

	private final String name;
	private final int width;
	private final int height;
	private final boolean landscape;

	public PDFPrintProperties(String name, int width, int height, boolean landscape) {
		this.name = name;
		this.width = width;
		this.height = height;
		this.landscape = landscape;
	}

	public String getName() {
		return name;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	@Override
	public String toString() {
		return name;
	}
}
