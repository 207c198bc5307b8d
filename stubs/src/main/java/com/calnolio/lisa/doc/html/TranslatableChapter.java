// Stand-in for the maker's library com.calnolio.lisa.doc.html: a plain stand-in of the UI framework.
package com.calnolio.lisa.doc.html;

public class TranslatableChapter  {

	public com.calnolio.lisa.doc.html.MediaDocument getMediaDocument(com.calnolio.lisa.locale.UILocale a) {
		return null;
	}
}
