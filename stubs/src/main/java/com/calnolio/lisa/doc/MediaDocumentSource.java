// Stand-in for the maker's library com.calnolio.lisa.doc: where an HTML editor gets its media document from and hands changes back to.
package com.calnolio.lisa.doc;

import java.io.File;

import com.calnolio.lisa.doc.embedded.AbstractMediaDocumentImage;
import com.calnolio.lisa.doc.embedded.FileLoaderObserver;
import com.calnolio.lisa.doc.embedded.MediaDocumentFile;
import com.calnolio.lisa.doc.html.MediaDocument;

import ln.base_data.Data;

public interface MediaDocumentSource {

	String ID_C_NORMAL = "c_normal";
	String ID_P_NORMAL = "p_normal";

	/** What the editor hands over when its document changed. */
	interface EditorCallback {
		boolean isValid();

		MediaDocument createMediaDocument();

		/** The editor's changes count as taken over. */
		default void clearChanged() {
		}

		/** The document; this stand-in makes it the same way whatever the flag says. */
		default MediaDocument createMediaDocument(boolean copy) {
			return createMediaDocument();
		}
	}

	MediaDocument getMediaDocument();

	Data<?> getMediaDocumentTitle();

	void changedByEditor(EditorCallback callback);

	void loadAsynchronously(AbstractMediaDocumentImage image);

	void loadAsynchronously(MediaDocumentFile file, File target, FileLoaderObserver observer);
}
