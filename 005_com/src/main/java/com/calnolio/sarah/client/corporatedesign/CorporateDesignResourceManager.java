/*
 * Keeps corporate design resource files, images and fonts, in a "resources" folder under the
 * working directory and downloads them from the server on demand. An image request first resolves
 * its oid: three special oids are mapped to the left, center and right resource oids of the
 * application node. The resolved oid is then looked up in the resource data model to get a file
 * name. A file already in the folder is read straight away; otherwise a background worker
 * downloads it while a placeholder image is returned, and the registered listeners get the real
 * image later. The pendingListeners map is shared between fetchImage calls and the worker
 * callbacks, so each file gets one download at a time.
 */
package com.calnolio.sarah.client.corporatedesign;

import com.calnolio.lisa.doc.pdf.LNBaseFont;
import com.calnolio.lisa.doc.pdf.PDFResourceProvider;
import com.calnolio.lisa.ui.UIController;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.dialogs.pleasewait.PleaseWaitFactory;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.communication.datamodel.CorporateDesignDataModelGenerator;
import com.calnolio.sarah.shared.communication.datamodel.CorporateDesignResourceDataModelGenerator;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.CorporateDesignServlet;
import com.calnolio.sarah.shared.corporatedesign.CorporateDesignLogicResourceApplicationTreeDataNode;
import com.calnolio.sarah.shared.corporatedesign.CorporateDesignLogicResourcePDFSettingsTreeDataNode;
import com.calnolio.sarah.shared.datamodel.MapDataModel;
import com.calnolio.sarah.shared.datamodel.TreeDataModel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ln.application.AbstractApplicationComponent;
import ln.application.Application;
import ln.application.ApplicationComponentID;
import ln.application.spi.ApplicationComponentBuilder;
import ln.application.spi.DefaultApplicationComponentBuilder;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_io_old.FileNotDeletedException;
import ln.base_io_old.util.filehandling.FileSupport;
import ln.base_log.Logger;
import ln.base_util.IteratorUtil;
import ln.ui_worker.UIWorkerExecutor;

import org.jetbrains.annotations.NotNull;

/**
 * Component for central management of corporate design resources
 *
 */
public class CorporateDesignResourceManager extends AbstractApplicationComponent
		implements PDFResourceProvider {
	
	/**
	 * Single key under which the application registers and finds this component; getInstance and
	 * the builder both use it.
	 */
	private static final ApplicationComponentID componentID 
		= ApplicationComponentID.createWithApplicationComponentClass(CorporateDesignResourceManager.class);
	
	public static CorporateDesignResourceManager getInstance() {
		// The cast holds because the builder below registers this class's constructor under the
		// same id.
		return (CorporateDesignResourceManager) Application.getApplicationComponent(componentID);
	}
	
	public static ApplicationComponentBuilder createApplicationComponentBuilder() {
		return new DefaultApplicationComponentBuilder<>(componentID, false, CorporateDesignResourceManager::new);
	}

	private final File resourceDir;
	private final ResourceFileCache resourceCache;
	/**
	 * Keyed by the target file in resourceDir; a key is present exactly while a download for that
	 * file runs, and its list holds every listener waiting for the image.
	 */
	private final Map<File, List<ResourceLoadingProgressListener<BufferedImage>>> pendingListeners = new HashMap<>();
	
	/**
	 * private constructor
	 */
	private CorporateDesignResourceManager() {
		// The cache only lists the folder lazily, so it can be built before the folder is made
		// sure to exist.
		resourceDir = getResourceDirectory();
		resourceCache = new ResourceFileCache(resourceDir);
		if (!resourceDir.exists()) {
			// A failed mkdirs aborts construction, since every later read and download writes into
			// this folder.
			if (!resourceDir.mkdirs()) {
				throw new RuntimeException("Error while creating resource directory: " + resourceDir.getAbsolutePath());
			}
		}		
	}
	
	/**
	 * checks, if the resource data model contains an entry for the given imdb resource oid
	 * @param resourceOID
	 * @return
	 */
	boolean containsResource(long resourceOID) {
		MapDataModel resourceMap = DataModelAccess.get(CorporateDesignResourceDataModelGenerator.class);
		// The special slot oids are resolved first, so the map is asked about the real resource
		// oid.
		return resourceMap.containsKey(resolveResourceOID(resourceOID));
	}
	
	/**
	 * loads an image for the resource with the given oid, e.g. to be used in a corporate design preview
	 * @param resourceOID
	 * @param imageLoadingListener
	 * @return
	 */
	Image loadImage(long resourceOID, ResourceLoadingProgressListener<BufferedImage> imageLoadingListener) {
		return fetchImage(resolveResourceOID(resourceOID), imageLoadingListener);
	}
	
	/**
	 * downloads an image for the resource with a given oid to the local filesystem, does not insert it into the resource cache
	 * @param resourceOID oid of the resource to be downloaded
	 * @return image for the resource with the given resourceOID or null if the resolved oid is not positive
	 */
	Image downloadImage(long resourceOID) {
		// Special slot oids become real ones here; an oid that is not positive, such as -1, passes
		// through unchanged and gives null.
		resourceOID = resolveResourceOID(resourceOID);
		if (resourceOID > 0) {
			final File imageTempFile;
			try {
				// The image goes to a throwaway temp file, not into resourceDir, so the cache
				// stays unchanged.
				imageTempFile = FileSupport.newTempFile(Application.getApplicationPaths().getTempDir(), "imageResource", "png");
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			try {
				final String downloadKey = ServletAccess.get(CorporateDesignServlet.class).readDownloadKey(resourceOID);
				getAccessBridge().getFileDownloadService().downloadFromServer(null, downloadKey, imageTempFile, false, true);
				return LNSwingUtilities.createValidImage(imageTempFile);
			} catch (IOException | ServerAccessException e) {
				throw new RuntimeException(e);
			} finally {
				// The temp file is removed whether loading succeeded or threw; if deletion fails
				// it is left for removal at JVM exit.
				if (!imageTempFile.delete()) {
					imageTempFile.deleteOnExit();
				}
			}
		}
		else return null;
	}
	
	/**
	 * returns the base fonts that are defined as corporate design resources in the logic for pdf usage
	 * @return list of {@link LNBaseFont}s defined in the corporate design
	 */
	public List<LNBaseFont> getBaseFonts() {
		// The resource map maps each resource oid to its file name in resourceDir.
		final MapDataModel resourceMap = DataModelAccess.get(CorporateDesignResourceDataModelGenerator.class);
		TreeDataModel cdModel = (TreeDataModel) DataModelAccess.get(CorporateDesignDataModelGenerator.class);
		CorporateDesignLogicResourcePDFSettingsTreeDataNode pdfSettings = (CorporateDesignLogicResourcePDFSettingsTreeDataNode) 
				cdModel.getRoot().searchFirstRepresentantThrowIllegalStateException(4551L);
		// The font oids come from the PDF settings node found under the given oid; the lookup
		// throws if that node is absent.
		List<Long> fontResources = pdfSettings.getSelectedFontOIDs();
		final List<LNBaseFont> fonts = new ArrayList<>();
		final Runnable fontDownloader = () -> {
			// Fonts missing locally are downloaded in this runnable before they are wrapped, so
			// each LNBaseFont points at a file in resourceDir.
			for (long fontResourceOID : fontResources) {
				final String fileName = (String) resourceMap.get(fontResourceOID);
				File resourceFile = new File(resourceDir, fileName);
				if (!resourceCache.contains(resourceFile)) {
					downloadResourceFile(fontResourceOID, fileName);
				}
				fonts.add(new LNBaseFont(resourceFile.getAbsolutePath()));
			}
		};
		// The runnable runs behind a please-wait dialog; the returned list is the one it appends
		// to.
		PleaseWaitFactory.showDialog(UIController.getInstance().getCurrentUIContainer().getUIContext(), 
				UIText.DE("Benötigte Ressourcen werden heruntergeladen..."), fontDownloader, null);
		return fonts;
	}
	
	/**
	 * returns the directory used to save resources in
	 * @return directory used to save resource files in
	 */
	File getResourceDirectory() {
		return new File(Application.getApplicationPaths().getWorkingDir(), "resources");
	}
			
	@Override
	protected void executeStart() {
	}

	@Override
	protected void executePrepareStop() {
	}

	@Override
	protected void executeStop() {
	}
	
	private long resolveResourceOID(long oid) {
		final TreeDataModel cdModel = (TreeDataModel) DataModelAccess.get(CorporateDesignDataModelGenerator.class);
		// Three oids act as slot placeholders: each is swapped for the matching resource oid of
		// the application node; any other oid is returned as is.
		if (oid == 4555L) {
			CorporateDesignLogicResourceApplicationTreeDataNode applicationNode 
				= (CorporateDesignLogicResourceApplicationTreeDataNode) cdModel.getRoot().searchFirstRepresentantThrowIllegalStateException(4550L);
			return applicationNode.getLeftResourceOID();
		}
		else if (oid == 4556L) {
			CorporateDesignLogicResourceApplicationTreeDataNode applicationNode 
				= (CorporateDesignLogicResourceApplicationTreeDataNode) cdModel.getRoot().searchFirstRepresentantThrowIllegalStateException(4550L);
			return applicationNode.getCenterResourceOID();
		}
		else if (oid == 4557L) {
			CorporateDesignLogicResourceApplicationTreeDataNode applicationNode 
				= (CorporateDesignLogicResourceApplicationTreeDataNode) cdModel.getRoot().searchFirstRepresentantThrowIllegalStateException(4550L);
			return applicationNode.getRightResourceOID();
		}
		else return oid;
	}
	
	private Image fetchImage(long resourceOID, ResourceLoadingProgressListener<BufferedImage> imageLoadingListener) {
		final MapDataModel resourceMap = DataModelAccess.get(CorporateDesignResourceDataModelGenerator.class);
		final String resourceFileName = (String) resourceMap.get(resourceOID);
		// An oid with no file name in the resource map yields null, and no download is started.
		if (resourceFileName == null) return null;
		File resourceFile = new File(resourceDir, resourceFileName);
		// A file counts as cached when a file with the same path is listed in resourceDir.
		if (resourceCache.contains(resourceFile)) {
			try {
				return LNSwingUtilities.createValidImage(new File(resourceDir, resourceFileName));
			} catch (IOException e) {
				Logger.fatal(Text.valueOf("Error while loading image from cache: "), e);
				// A cached file that can't be read gives a message image instead of an exception.
				return createMessageImage(DisplayDataFormatContextManager.toDisplayString(UIText.DE("Grafik-Ressource konnte nicht geladen werden...")));
			}
		} else {
			// Only the first request for a file starts a download; later requests just queue their
			// listener for the running one.
			if (registerListener(resourceFile, imageLoadingListener)) {
				UIWorkerExecutor.createUIWorker(Name.valueOf("CorporateDesignResourceFileDownload"), context -> {
					// downloadResourceFile writes straight into resourceDir, so the file is
					// already in the folder when the result comes back.
					return downloadResourceFile(resourceOID, resourceFileName);
				}).withThrowableConsumer(throwable -> {
					// On failure the waiting listeners are dropped unnotified, and the next
					// request for that file starts a new download.
					pendingListeners.remove(resourceFile);
					Logger.fatal(throwable);
				}).withResultConsumer(downloadedFile -> {
					// The downloaded file already sits in resourceDir, so add finds it there and
					// copies nothing.
					resourceCache.add(downloadedFile);
					try {
						final BufferedImage image = LNSwingUtilities.createValidImage(new File(resourceDir, resourceFileName));
						// Removing the entry and notifying all its listeners ends the pending
						// state for that file.
						pendingListeners.remove(downloadedFile).forEach(listener -> listener.resourceLoaded(image));
					} catch (IOException e) {
						pendingListeners.remove(downloadedFile);
						Logger.fatal(Text.valueOf("Error while reading corporate design image file after download: "), e);
					}
				}).start();
			}
			// The caller gets a placeholder at once, whether or not this call started the
			// download.
			return createMessageImage(DisplayDataFormatContextManager.toDisplayString(UIText.DE("Lade Grafik...")));
		}
	}
	
	private File downloadResourceFile(long resourceOID, String resourceFileName) {
		final String downloadKey;
		try {
			// The servlet gives a key that the download service uses to fetch the file for this
			// oid.
			downloadKey = ServletAccess.get(CorporateDesignServlet.class).readDownloadKey(resourceOID);
		} catch (ServerAccessException e) {
			throw new RuntimeException(e);
		}
		final File resourceFile = new File(resourceDir, resourceFileName);
		try {
			// The file is saved under its map name in resourceDir, which is where the cache looks.
			getAccessBridge().getFileDownloadService().downloadFromServer(null, downloadKey, resourceFile, false, true);
			return resourceFile;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	private boolean registerListener(File resourceFileOnDisk, 
			ResourceLoadingProgressListener<BufferedImage> singleImageLoadedListener) {
		// The check runs before computeIfAbsent, so the result tells whether this listener is the
		// first for the file.
		boolean newImage = !pendingListeners.containsKey(resourceFileOnDisk);
		pendingListeners.computeIfAbsent(resourceFileOnDisk, file -> new ArrayList<>()).add(singleImageLoadedListener);
		return newImage;
	}

	private Image createMessageImage(String message) {
		int width = 300;
		int height = 50;
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, width, height);
		LookAndFeel.FONT_STANDARD_ITALIC.installFont(g);
		Rectangle2D bounds = g.getFontMetrics().getStringBounds(message, g);
		// Example: text 200 wide and 20 high gives x = 50 and y = 15; the baseline is drawn at 15
		// + 10 = 25, near the vertical middle.
		int x = (width - (int) bounds.getWidth()) / 2;
		int y = (height - (int) bounds.getHeight()) / 2;
		g.setColor(LookAndFeel.COLOR_FOREGROUND_BLUE);
		g.drawString(message, x, y + (int) bounds.getHeight()/2);
		g.setColor(Color.gray);
		// drawRect covers width + 1 pixels, so width - 1 keeps the border inside the image.
		g.drawRect(0, 0, width-1, height-1);
		return img;
	}
	
	private static SarahAccessBridge getAccessBridge() {
		// The bridge is fetched inside a privileged action, so the lookup runs with this class's
		// permissions, not those of its callers.
		return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
	}
	
	/**
	 * Simple special set, providing methods for getting files from the cache and adding files to the cache
	 *
	 */
	private static final class ResourceFileCache extends AbstractSet<File> {

		/**
		 * The set holds no files of its own; every query lists this directory again, so it
		 * reflects files written by any code.
		 */
		private final File directory;
		
		private ResourceFileCache(File directory) {
			this.directory = directory;
		}
		
		@Override
		@NotNull
		public Iterator<File> iterator() {
			final File[] files = directory.listFiles();
			// listFiles returns null for a missing or unreadable folder; that case gives an empty
			// set.
			return files == null ? IteratorUtil.<File>getEmptyIterator() : Arrays.asList(files).iterator();
		}

		@Override
		public boolean add(File e) {
			try {
				final File cacheFile = new File(directory, e.getName());
				// A file already there under the same name is kept, not overwritten.
				if (!cacheFile.exists()) {
					FileSupport.copyFile(e, cacheFile);
				}
				else return true;
			} catch (IOException ex) {
				Logger.fatal(Text.valueOf("Error while adding Could not delete resource file no longer needed: "), ex);
			}
			return false;
		}
		
		@Override
		public boolean remove(Object o) {
			try {
				FileSupport.deleteFile((File) o);
			} catch (FileNotDeletedException ex) {
				Logger.fatal(Text.valueOf("Error while removing resource from resourcecache - could not delete resource: "), ex);
			}
			// The result tells whether the file is gone, even if deletion reported an error.
			return !((File) o).exists();
		}

		@Override
		public boolean contains(Object o) {
			for (File file : this) {
				// File equality compares paths, so the argument must be built from the same
				// directory and name to match.
				if (o.equals(file)) return true;
			}
			return false;
		}

		@Override
		public int size() {
			final File[] files = directory.listFiles();
			// A missing or unreadable folder counts as empty.
			return files == null ? 0 : files.length;
		}
		
		public File getFile(String filename) {
			// Linear scan by bare name; null if no file has that name.
			for (File file : this) {
				if (filename.equals(file.getName())) {
					return file;
				}
			}
			return null;
		}
	}
}
