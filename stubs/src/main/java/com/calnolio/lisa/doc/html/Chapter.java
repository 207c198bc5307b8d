// Stand-in for the maker's library com.calnolio.lisa.doc: the interface of a chapter of a printed or exported document: its media document, sub chapters (none unless given) and heading (the document's title).
package com.calnolio.lisa.doc.html;

public interface Chapter  {

	/** The sub chapters; none unless a chapter has some. */
	default com.calnolio.lisa.doc.html.Chapter[] getChapterChildren() {
		return new com.calnolio.lisa.doc.html.Chapter[0];
	}

	com.calnolio.lisa.doc.html.MediaDocument getMediaDocument();

	/** The heading of the chapter: the title of its document unless a chapter names itself. */
	default Object getName(com.calnolio.lisa.locale.UILocale locale) {
		com.calnolio.lisa.doc.html.MediaDocument document = getMediaDocument();
		return document == null ? null : document.getTitle();
	}
}
