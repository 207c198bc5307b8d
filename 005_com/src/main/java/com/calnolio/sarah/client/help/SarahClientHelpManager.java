/*
 * Client-side help manager that answers each help request by calling the server's help servlet
 * instead of reading local help data. Most methods look up HelpManagerPlainServlet through
 * ServletAccess and turn a ServerAccessException into HelpNotAvailableException, or into
 * IOException for binary loads. Callers therefore see only the help API's own exceptions. A file
 * download takes two steps: the servlet first issues a download key, then the bridge's download
 * service fetches the file synchronously and reports to the callback. The class has no fields, and
 * its lifecycle hooks do no work.
 */
package com.calnolio.sarah.client.help;

import com.calnolio.common.dom.script.elements.HelpTopicDescriptionElementWrapper;
import com.calnolio.common.ide.nodes.documentation.HelpTopicDescriptionNodeWrapper;
import com.calnolio.lisa.doc.embedded.FileLoaderObserver;
import com.calnolio.lisa.doc.embedded.MediaDocumentFile;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.help.HelpContext;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.help.HelpManager;
import com.calnolio.lisa.help.HelpNotAvailableException;
import com.calnolio.lisa.help.HelpTopic;
import com.calnolio.lisa.util.SearchContext;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.HelpManagerPlainServlet;

import java.io.File;
import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedAction;

import ln.application.spi.ApplicationComponentBuilder;
import ln.application.spi.DefaultApplicationComponentBuilder;

import org.jetbrains.annotations.Nullable;

public class SarahClientHelpManager extends HelpManager {

	/**
	 * The constructor is private, so instances come only from the component builder below.
	 */
	private SarahClientHelpManager() {
		// nothing to do
	}

	/**
	 * Registers this manager under HelpManager's component ID, with the constructor reference as
	 * its factory.
	 */
	public static ApplicationComponentBuilder createApplicationComponentBuilder() {
		return new DefaultApplicationComponentBuilder(HelpManager.APPLICATION_COMPONENT_ID, false,
				SarahClientHelpManager::new);
	}

	@Override
	public byte[] loadData(MediaDocumentSourceKey source) throws IOException {
		try {
			// The image is identified by the media document file name together with the object ID.
			// A server failure is rethrown as an IOException with the original as its cause.
			return ServletAccess.get(HelpManagerPlainServlet.class).executeGetImage(source.getMediaDocumentFileName(),
					source.getObjectID());
		} catch (ServerAccessException e) {
			throw new IOException(e);
		}
	}

	@Override
	public int sizeOf(byte[] data) {
		return data.length;
	}

	@Override
	public HelpTopic[] readHelpTopicRoots(boolean noAccessRightsApplicable) throws HelpNotAvailableException {
		try {
			return ServletAccess.get(HelpManagerPlainServlet.class).executeGetHelpTopicRoots();
		} catch (ServerAccessException e) {
			throw new HelpNotAvailableException(e);
		}
	}

	@Override
	public void loadFile(MediaDocumentFile file, File destinationFile, FileLoaderObserver callBack, HelpTopic helpTopic)
			throws HelpNotAvailableException {
		final String key;
		try {
			// Step one gets a server-issued key for this file and topic. If this step fails, the
			// callback is never notified.
			key = ServletAccess.get(HelpManagerPlainServlet.class).executeDownloadKey(file, helpTopic);
		} catch (ServerAccessException e) {
			throw new HelpNotAvailableException(e);
		}
		try {
			// Step two blocks until the download returns, using the callback's UI context. The
			// callback is told of success only after that.
			getBridge().getFileDownloadService().downloadFromServerSynchronously(callBack.getUIContext(), key,
					destinationFile, false);
			callBack.succeeded(destinationFile);
		} catch (IOException e) {
			// On an I/O failure the callback is told first, then the error is rethrown, so both
			// the observer and the caller see it.
			callBack.failed(e);
			throw new HelpNotAvailableException(e);
		}
	}

	@Override
	public HelpTopic readHelpTopic(HelpID helpID) throws HelpNotAvailableException {
		try {
			return ServletAccess.get(HelpManagerPlainServlet.class).executeGetHelpTopic(helpID);
		} catch (ServerAccessException e) {
			throw new HelpNotAvailableException(e);
		}
	}

	@Override
	public HelpTopic readHelpTopic(long helpTopicID) throws HelpNotAvailableException {
		try {
			return ServletAccess.get(HelpManagerPlainServlet.class).executeGetHelpTopic(helpTopicID);
		} catch (ServerAccessException e) {
			throw new HelpNotAvailableException(e);
		}
	}

	@Override
	public MediaDocument readMediaDocument(HelpTopic helpTopic) throws HelpNotAvailableException {
		try {
			return ServletAccess.get(HelpManagerPlainServlet.class)
					.executeGetMediaDocument(helpTopic.strip());
		} catch (ServerAccessException e) {
			throw new HelpNotAvailableException(e);
		}
	}

	@Override
	public HelpTopic search(HelpTopic helpTopic, SearchContext sc) throws HelpNotAvailableException {
		// Wrapper topics from the script DOM and the IDE node tree are searched by the inherited
		// search. Any other topic is searched on the server by its OID.
		if (helpTopic instanceof HelpTopicDescriptionElementWrapper) {
			return super.search(helpTopic, sc);
		} else if (helpTopic instanceof HelpTopicDescriptionNodeWrapper) {
			return super.search(helpTopic, sc);
		} else {
			try {
				return ServletAccess.get(HelpManagerPlainServlet.class).executeSearch(helpTopic.getOID(), sc);
			} catch (ServerAccessException e) {
				throw new HelpNotAvailableException(e);
			}
		}
	}

	@Override
	public String getStatus() {
		return "SarahClientHelpManager running";
	}

	/**
	 * Start and stop need no work, because the class has no fields to set up or release.
	 */
	@Override
	protected void executeStart() {
		// nothing to do
	}

	@Override
	protected void executePrepareStop() {
		// nothing to do
	}

	@Override
	protected void executeStop() {
		// nothing to do
	}

	@Nullable
	@Override
	protected HelpContext loadHelpContext() {
		try {
			// isAvailable is checked before getInstance, so the bridge instance is only touched
			// once it exists.
			if (SarahAccessBridge.isAvailable() && SarahAccessBridge.getInstance().loggedIn()) {
				return ServletAccess.get(HelpManagerPlainServlet.class).executeGetHelpContext();
			}
			// no context without a logged-in server connection
			return null;
		} catch (ServerAccessException e) {
			// ignore
		}
		// This line is reached only when the servlet call throws. A server error yields a
		// HelpContext built with false, while a missing login yields null, so callers must handle
		// both results.
		return new HelpContext(false);
	}

	private static SarahAccessBridge getBridge() {
		// getInstance runs inside doPrivileged, so under a security manager it uses this class's
		// own permissions rather than those of its callers.
		return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
	}
}
