// Stand-in for the maker's library com.calnolio.lisa.doc: a media document source that reads embedded files from local copies.
package com.calnolio.lisa.doc;

import java.io.File;

import com.calnolio.lisa.doc.embedded.AbstractMediaDocumentImage;
import com.calnolio.lisa.doc.embedded.FileLoaderObserver;
import com.calnolio.lisa.doc.embedded.MediaDocumentFile;

import ln.base_data.Data;
import ln.base_data.text.Text;

public abstract class AbstractMediaDocumentSource implements MediaDocumentSource {

	private MediaDocumentSourceHyperlinkHandler hyperlinkHandler;

	/** Reads the bytes of an image (e.g. from the server). */
	public interface ImageSource {
		byte[] load();
	}

	private static final java.util.concurrent.ExecutorService LOADER = java.util.concurrent.Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "media document loader");
		t.setDaemon(true);
		return t;
	});
	private final java.util.Set<java.util.concurrent.Future<?>> pendingLoads = java.util.concurrent.ConcurrentHashMap.newKeySet();
	private final java.util.List<Runnable> documentSourceListeners = new java.util.concurrent.CopyOnWriteArrayList<>();

	/** Loads the image's bytes in the background; the listeners hear when they are there. */
	protected void load(ImageSource source, AbstractMediaDocumentImage image) {
		java.util.concurrent.Future<?>[] self = new java.util.concurrent.Future<?>[1];
		self[0] = LOADER.submit(() -> {
			try {
				image.setImageData(source.load());
				fireDocumentSourceChanged();
			} finally {
				pendingLoads.remove(self[0]);
			}
		});
		pendingLoads.add(self[0]);
	}

	/** Stops the loads that have not finished. */
	protected void abortLoader() {
		for (java.util.concurrent.Future<?> f : pendingLoads) {
			f.cancel(true);
		}
		pendingLoads.clear();
	}

	/** The runnable runs when the document (or an image of it) changed. */
	public void addDocumentSourceListener(Runnable listener) {
		documentSourceListeners.add(listener);
	}

	protected void fireDocumentSourceChanged() {
		for (Runnable r : documentSourceListeners) {
			r.run();
		}
	}

	/** The source works for the section model while the section is shown. */
	public void activate(com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel model) {
	}

	public void deactivate(com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel model) {
	}

	public MediaDocumentSourceHyperlinkHandler getHyperlinkHandler() {
		return hyperlinkHandler;
	}

	public void setHyperlinkHandler(MediaDocumentSourceHyperlinkHandler hyperlinkHandler) {
		this.hyperlinkHandler = hyperlinkHandler;
	}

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
