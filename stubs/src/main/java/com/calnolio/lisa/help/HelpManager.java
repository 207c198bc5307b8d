// Stand-in for the maker's library com.calnolio.lisa.help: the application component that reads help topics; the subclass says where from.
package com.calnolio.lisa.help;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import com.calnolio.lisa.doc.embedded.FileLoaderObserver;
import com.calnolio.lisa.doc.embedded.MediaDocumentFile;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.SearchContext;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.layout.FormLayout;

import ln.application.AbstractApplicationComponent;
import ln.application.Application;
import ln.application.ApplicationComponentID;
import ln.base_data.text.Text;

public abstract class HelpManager extends AbstractApplicationComponent<HelpManager> {

	public static final ApplicationComponentID<HelpManager> APPLICATION_COMPONENT_ID =
			ApplicationComponentID.createWithApplicationComponentClass(HelpManager.class);

	/** Names the image or file of a help topic to load. */
	public static class MediaDocumentSourceKey {
		private final long objectID;
		private final String mediaDocumentFileName;

		public MediaDocumentSourceKey(long objectID, String mediaDocumentFileName) {
			this.objectID = objectID;
			this.mediaDocumentFileName = mediaDocumentFileName;
		}

		public long getObjectID() {
			return objectID;
		}

		public String getMediaDocumentFileName() {
			return mediaDocumentFileName;
		}
	}

	private HelpContext helpContext;

	public static HelpManager getInstance() {
		return Application.getApplicationComponent(APPLICATION_COMPONENT_ID);
	}

	/** Puts a help link for a new element next to the form's first field. */
	public static void addNewElementHelpButton(HelpIDHolder holder, UIContext context, FormLayout layout, FormPanel panel, int column, int row) {
		HelpManager manager = getInstance();
		if (manager != null && manager.isHelpTopicAvailable(holder.getHelpID())) {
			LNHyperlink link = new LNHyperlink(Text.valueOf("?"));
			link.addActionListener(e -> manager.showHelp(context, holder.getHelpID()));
			layout.add(column, row, link);
		}
	}

	public HelpContext getHelpContext() {
		if (helpContext == null) {
			helpContext = loadHelpContext();
		}
		return helpContext;
	}

	protected HelpContext loadHelpContext() {
		return new HelpContext(false);
	}

	public boolean isHelpAvailable() {
		HelpContext c = getHelpContext();
		return c != null && c.isHelpAvailable();
	}

	public boolean isHelpTopicAvailable(HelpID helpID) {
		if (helpID == null || !isHelpAvailable()) {
			return false;
		}
		try {
			return readHelpTopic(helpID) != null;
		} catch (HelpNotAvailableException e) {
			return false;
		}
	}

	public void showHelp(UIContext context, HelpID helpID) {
		try {
			showHelp(context, readHelpTopic(helpID));
		} catch (HelpNotAvailableException e) {
			// no help to show
		}
	}

	/** Opens the topic's document, written to a temporary HTML file, in the browser. */
	public void showHelp(UIContext context, HelpTopic topic) {
		try {
			MediaDocument doc = readMediaDocument(topic);
			File f = File.createTempFile("help", ".html");
			Files.writeString(f.toPath(), doc == null ? "" : doc.toString());
			Desktop.getDesktop().browse(f.toURI());
		} catch (HelpNotAvailableException | IOException | UnsupportedOperationException e) {
			// no help to show
		}
	}

	public abstract byte[] loadData(MediaDocumentSourceKey source) throws IOException;

	public int sizeOf(byte[] data) {
		return data == null ? 0 : data.length;
	}

	public abstract HelpTopic[] readHelpTopicRoots(boolean noAccessRightsApplicable) throws HelpNotAvailableException;

	public abstract HelpTopic readHelpTopic(HelpID helpID) throws HelpNotAvailableException;

	public abstract HelpTopic readHelpTopic(long helpTopicID) throws HelpNotAvailableException;

	public abstract MediaDocument readMediaDocument(HelpTopic helpTopic) throws HelpNotAvailableException;

	public HelpTopic search(HelpTopic helpTopic, SearchContext searchContext) throws HelpNotAvailableException {
		return null;
	}

	public void loadFile(MediaDocumentFile file, File destinationFile, FileLoaderObserver observer, HelpTopic helpTopic) throws HelpNotAvailableException {
		try {
			Files.write(destinationFile.toPath(), loadData(new MediaDocumentSourceKey(helpTopic.getOID(), file.getFileName())));
			observer.succeeded(destinationFile);
		} catch (IOException e) {
			observer.failed(e);
		}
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
}
