/*
 * Lets the user pick local files, uploads them and creates one file node per uploaded file under
 * the parent node. The accepted file types are first read from the workspace servlet. The chosen
 * files are wrapped as upload contexts and sent through the upload service. For each remote name
 * returned, a file node is created through the file node servlet.
 */
package com.calnolio.sarah.client.tree;

import com.calnolio.base.collection.list.IList;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.filehandling.LisaFileSupport;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.misc.AbstractCreateNodeUserAction;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.FileNode2Servlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.workspace.WorkspaceManagerServlet;
import com.calnolio.sarah.shared.misc.NodeCreationConfig;
import com.calnolio.sarah.shared.web.FileContextType;
import com.calnolio.sarah.shared.web.FileTransmissionContext;
import com.calnolio.sarah.shared.web.FileTransmissionType;

import java.awt.event.ActionEvent;
import java.io.File;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

public class CreateFileNodeUserAction extends AbstractCreateNodeUserAction {
	public CreateFileNodeUserAction(UIContext uiContext, NodeCreationConfig creationConfig) {
		super(uiContext, creationConfig);
	}

	@Override
	protected void doExecute(ActionEvent e) {
		final UIContext uiContext = getUIContext();

		// query the list of acceptable file types
		String[] whitelist = null;
		// If reading the whitelist fails, an error is shown and the whitelist stays null; the file
		// chooser still opens.
		try {
			whitelist = ServletAccess.get(WorkspaceManagerServlet.class)
									 .readFileTypeUploadWhitelist()
									 .toArray(new String[0]);
		} catch (ServerAccessException se) {
			ServerAccessUIUtil.showErrorMessage(uiContext, se);
		}

		IList<File> files = LisaFileSupport.displayOpenMultiFileChooser(
				whitelist,
				-1,
				(Data) UIText.DE("Laden"),
				uiContext.getUiContainer().getXWindow());

		try {
			// Choosing no files ends the action before any upload.
			if (files.isEmpty()) {
				return;
			}
		} catch (ServerAccessException ex) {
			throw passThrough(ex);
		}

		// Each file becomes an upload context for a workspace file node.
		List<FileTransmissionContext> contexts = files
				.map(file -> new FileTransmissionContext(
						file.toPath(),
						FileTransmissionType.Upload,
						FileContextType.LNWorkspaceFileNode))
				.collect(Collectors.toCollection(ArrayList::new));

		// A failing node creation shows an error and the loop continues, so the remaining uploaded
		// files still get nodes.
		for (String remoteFileName : getAccessBridge().getFileUploadService().upload(contexts, getUIContext())) {
			try {
				// create file nodes for all uploaded files
				FileNode2Servlet fileNode2Servlet = ServletAccess.get(FileNode2Servlet.class);
				fileNode2Servlet.createFileNode2(getParentNode().getObjectID(), remoteFileName);
			} catch (ServerAccessException ex) {
				ServerAccessUIUtil.showErrorMessage(getUIContext(), ex);
			}
		}
	}

	private static SarahAccessBridge getAccessBridge() {
		// Obtains the bridge inside doPrivileged, so the lookup runs with this code's own
		// permissions.
		return AccessController
				.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
	}

	/**
	 * Returns the exception it receives, so that throw passThrough(ex) rethrows it unchanged.
	 */
	private static ServerAccessException passThrough(ServerAccessException ex) {
		return ex;
	}
}
