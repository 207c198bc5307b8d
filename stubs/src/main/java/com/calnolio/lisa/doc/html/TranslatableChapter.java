// Stand-in for the maker's library com.calnolio.lisa.doc: a chapter with one document per language; nothing here is one, so the servlet's check never meets one, and it has no document.
package com.calnolio.lisa.doc.html;

public class TranslatableChapter  {

	public com.calnolio.lisa.doc.html.MediaDocument getMediaDocument(com.calnolio.lisa.locale.UILocale locale) {
		return null;
	}
}
