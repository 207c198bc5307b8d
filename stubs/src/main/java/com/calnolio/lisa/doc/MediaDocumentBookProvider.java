// Stand-in for the maker's library com.calnolio.lisa.doc: joins a chapter and its sub chapters, as far as the filter lets them in, into one document (a book).
package com.calnolio.lisa.doc;

import java.util.function.Predicate;

import com.calnolio.lisa.doc.html.Chapter;
import com.calnolio.lisa.doc.html.MediaBlock;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.locale.UILocale;

public class MediaDocumentBookProvider {

	private final Chapter chapter;
	private final UILocale locale;
	private final Predicate<Chapter> filter;

	public MediaDocumentBookProvider(Chapter chapter, UILocale locale, Predicate<Chapter> filter) {
		this.chapter = chapter;
		this.locale = locale;
		this.filter = filter;
	}

	public MediaDocument getMediaDocument() {
		MediaDocument book = new MediaDocument();
		Object name = chapter.getName(locale);
		book.setTitle(name == null ? null : name.toString());
		add(book, chapter);
		return book;
	}

	private void add(MediaDocument book, Chapter c) {
		if (!filter.test(c)) {
			return;
		}
		MediaDocument document = c.getMediaDocument();
		if (document != null) {
			for (MediaBlock block : document.getBlockChildren()) {
				book.addBlock(block);
			}
		}
		for (Chapter child : c.getChapterChildren()) {
			add(book, child);
		}
	}
}
