// Stand-in for the maker's library com.calnolio.lisa.doc.pdf.action: a plain stand-in of the UI framework.
package com.calnolio.lisa.doc.pdf.action;

public class PDFUserActionList  {

	public static class PDFUserActionListBuilder {
	}
}
