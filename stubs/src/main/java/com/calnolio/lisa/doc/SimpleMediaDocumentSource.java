// Stand-in for the maker's library com.calnolio.lisa.doc: a media document source holding one document in memory.
package com.calnolio.lisa.doc;

import com.calnolio.lisa.doc.html.MediaDocument;

public class SimpleMediaDocumentSource extends AbstractMediaDocumentSource {

	private MediaDocument mediaDocument;

	public SimpleMediaDocumentSource() {
		this(new MediaDocument());
	}

	public SimpleMediaDocumentSource(MediaDocument mediaDocument) {
		this.mediaDocument = mediaDocument;
	}

	@Override
	public MediaDocument getMediaDocument() {
		return mediaDocument;
	}

	public void setMediaDocument(MediaDocument mediaDocument) {
		this.mediaDocument = mediaDocument;
		fireDocumentSourceChanged();
	}

}
