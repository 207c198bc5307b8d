// Stand-in for the maker's library com.calnolio.lisa.doc: a media document source that reads embedded files from local copies.
package com.calnolio.lisa.doc;

import java.io.File;

import com.calnolio.lisa.doc.embedded.AbstractMediaDocumentImage;
import com.calnolio.lisa.doc.embedded.FileLoaderObserver;
import com.calnolio.lisa.doc.embedded.MediaDocumentFile;

import ln.base_data.Data;
import ln.base_data.text.Text;

public abstract class AbstractMediaDocumentSource implements MediaDocumentSource {

	@Override
	public Data<?> getMediaDocumentTitle() {
		return Text.NIL;
	}

	@Override
	public void changedByEditor(EditorCallback callback) {
	}

	@Override
	public void loadAsynchronously(AbstractMediaDocumentImage image) {
	}

	@Override
	public void loadAsynchronously(MediaDocumentFile file, File target, FileLoaderObserver observer) {
		File local = file.getLocalFile();
		if (local != null && local.equals(target)) {
			observer.succeeded(target);
		} else if (local != null) {
			try {
				java.nio.file.Files.copy(local.toPath(), target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
				observer.succeeded(target);
			} catch (java.io.IOException e) {
				observer.failed(e);
			}
		} else {
			observer.failed(new java.io.FileNotFoundException(String.valueOf(file.getModelFileName())));
		}
	}
}
