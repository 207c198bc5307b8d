// Stand-in for the maker's library com.calnolio.lisa.doc.html: a plain stand-in of the UI framework.
package com.calnolio.lisa.doc.html;

public interface Chapter  {

	com.calnolio.lisa.doc.html.Chapter[] getChapterChildren();

	com.calnolio.lisa.doc.html.MediaDocument getMediaDocument();

	Object getName(com.calnolio.lisa.locale.UILocale a);
}
