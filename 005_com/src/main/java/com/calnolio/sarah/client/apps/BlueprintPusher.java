/*
 * Pushes a local blueprint file to the server, installing it or updating the matching installed
 * one. pushFile reads the file's program ID and strips its version. It then searches the
 * installed-apps tree of the apps data model for a node whose URI matches once that URI's version
 * is stripped too. A match leads to an update: upload, drop the node's cached resource, then ask
 * the apps servlet to update by file. No match leads to an install: a synchronous upload, then a
 * servlet call that creates the blueprint under the installed-apps node. Both run the servlet call
 * behind a please-wait dialog, send a debug packet to the IDE, and have server and I/O errors
 * logged and shown in an exception dialog.
 */
package com.calnolio.sarah.client.apps;

import com.calnolio.common.ide.external.LogDebugPacket;
import com.calnolio.common.ide.io.IDESerializationUtil;
import com.calnolio.common.ide.nodes.rest.util.URIUtil;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.ui.UIController;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.client.communication.framework.servlet.ServerAccessRunnable;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.misc.ResourceManager;
import com.calnolio.sarah.client.sections.project.AbstractIDECommunicationApplicationComponent;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.AppsServlet;
import com.calnolio.sarah.shared.datamodel.TreeDataModel;
import com.calnolio.sarah.shared.datamodel.app.AppsDataModelGenerator;
import com.calnolio.sarah.shared.web.FileContextType;
import com.calnolio.sarah.shared.web.FileTransmissionContext;
import com.calnolio.sarah.shared.web.FileTransmissionType;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;

import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.uri.URI;
import ln.base_log.Logger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class is responsible for pushing blueprint files to the server.
 * If the blueprint represented by the file is already installed on the server, it will be updated.
 * Otherwise, it will be installed.
 */
class BlueprintPusher {
	/**
	 * The UI context is fetched before the try block so that the error dialog in the catch shows
	 * in the same context the push started from.
	 */
	void pushFile(@NotNull String path) throws FileNotFoundException {
		UIContext uiContext = getUIContext2();
		try {
			// The file is read and the tree searched before any upload, so an unreadable file
			// fails here and nothing is sent to the server.
			TreeDataNode candidate = findNodeForFile(path);

			File file = new File(path);
			if (candidate != null) {
				updateBlueprint(uiContext, file, candidate);
			} else {
				installBlueprint(uiContext, file);
			}
		} catch (ServerAccessException | IOException e) {
			Logger.fatal(e);
			LNExceptionDialogCreator.newDialog(uiContext).
				withTitle(UIText.DE("Push App")).
				withMessage(LNException.getMessageDataFrom(e)).
				withThrowable(e).
				show();
		}
	}

	/**
	 * Only the program ID from the file header is used, and its version is removed, so a file
	 * holding a different version of the same blueprint still matches the installed node.
	 */
	@Nullable
	private TreeDataNode findNodeForFile(@NotNull String path) throws IOException {
		TreeDataModel accessDataModel = DataModelAccess.get(AppsDataModelGenerator.class);

		// get the root node for all installed apps
		TreeDataNode installedApps = accessDataModel.getTreeDataNodeForOID(5102L);
		assert installedApps != null : "No TreeDataNode representing 'individual apps' found in TreeDataModel.";

		URI locator;
		// Try-with-resources closes the stream once the executable has been read, even when
		// reading throws.
		try (InputStream in = new BufferedInputStream(new FileInputStream(path))) {
			locator = URIUtil.truncateVersionFromURI(
					IDESerializationUtil.readExecutableWithoutLicenseChecking(in).getFileHeader().getProgramID());
		}

		// try to find the node representing the same blueprint
		return findNodeByUri(installedApps, locator);
	}

	private void installBlueprint(UIContext uiContext, @NotNull File file) throws ServerAccessException {
		TreeDataModel accessDataModel = DataModelAccess.get(AppsDataModelGenerator.class);
		TreeDataNode installedApps = accessDataModel.getTreeDataNodeForOID(5102L);
		String path = getAccessBridge().getFileUploadService().uploadSynchronously(
				new FileTransmissionContext(file.toPath(), FileTransmissionType.Upload, FileContextType.LNBlueprint),
				uiContext
		);

		// The lambda captures the installed-apps node's object ID and the path returned by the
		// upload; nothing is sent until the helper below runs it.
		ServerAccessRunnable task = () -> ServletAccess. //
				get(AppsServlet.class). //
				createBlueprint(installedApps.getObjectID(), path);

		// run the task while showing a "please wait" dialog
		ServerAccessUIUtil.executeServerAccessLambdaDisplayingPleaseWaitDialog(
				uiContext,
				UIText.DE("Installiere Bauplan..."),
				task
		);
		sendDebugMessage(UIText.DE("Der Bauplan wurde installiert."));
	}

	/**
	 * Uses upload rather than uploadSynchronously. Any throwable from it is rethrown unchanged
	 * through sneakyThrow, so checked exceptions propagate without being wrapped or declared;
	 * ServerAccessException and IOException are then caught in pushFile.
	 */
	private void updateBlueprint(UIContext uiContext, @NotNull File file, @NotNull TreeDataNode candidate) throws ServerAccessException {
		String path;
		try {
			path = getAccessBridge().getFileUploadService().upload(
					new FileTransmissionContext(file.toPath(), FileTransmissionType.Upload, FileContextType.LNBlueprint),
					uiContext
			);

			assert path != null;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
		// drop the cached resource of the node before it gets updated
		ResourceManager.getInstance().removeResource(candidate);

		// The matched node's object ID tells the servlet which blueprint to update with the
		// uploaded path.
		ServerAccessRunnable updateTask = () -> ServletAccess. //
				get(AppsServlet.class). //
				updateBlueprintByFile(candidate.getObjectID(), path);

		// run the task while showing a "please wait" dialog
		ServerAccessUIUtil.executeServerAccessLambdaDisplayingPleaseWaitDialog(
				uiContext,
				UIText.DE("Der Bauplan und alle darauf basierenden Apps werden aktualisiert..."),
				updateTask
		);
		sendDebugMessage(UIText.DE("Der Bauplan wurde aktualisiert."));
	}

	/**
	 * Depth-first pre-order search: a node is tested before its children, and the first match in
	 * child order wins. For example, if the root has no URI and its second child matches, the
	 * first child's whole subtree is searched first and gives null, and then the second child is
	 * returned. Nodes without a "URI" user object are not matched, but their children are still
	 * searched.
	 */
	@Nullable
	private TreeDataNode findNodeByUri(@NotNull TreeDataNode node, @NotNull URI uri) {
		int count = node.getChildCount();
		URI candidate = (URI) node.getUserObject("URI");
		if (candidate != null && uri.equals(URIUtil.truncateVersionFromURI(candidate))) {
			return node;
		}

		for (int i = 0; i < count; ++i) {
			TreeDataNode address = findNodeByUri(node.getChild(i), uri);
			if (address != null) {
				return address;
			}
		}
		return null;
	}

	/**
	 * The bridge singleton is fetched inside doPrivileged, so the lookup runs with this class's
	 * own permissions and not those of the callers on the stack.
	 */
	private static SarahAccessBridge getAccessBridge() {
		return AccessController.doPrivileged(
			(PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance
		);
	}

	private static UIContext getUIContext2() {
		return UIController.getInstance().getCurrentUIContainer().getUIContext();
	}

	/**
	 * Sends the text to the IDE as a log debug packet through the communication handler of the
	 * component singleton.
	 */
	private void sendDebugMessage(UIText message) {
		AbstractIDECommunicationApplicationComponent pluginModuleFacade =
				AbstractIDECommunicationApplicationComponent.getInstance();
		assert pluginModuleFacade != null;
		pluginModuleFacade.getIDECommunicationHandler().sendDebugPacket(new LogDebugPacket(message));
	}

	// rethrows the given throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so the compiler treats this throw as unchecked. The
		// RuntimeException return type only lets callers write "throw sneakyThrow(e)"; nothing is
		// ever returned.
		throw (T) thrown;
	}
}
