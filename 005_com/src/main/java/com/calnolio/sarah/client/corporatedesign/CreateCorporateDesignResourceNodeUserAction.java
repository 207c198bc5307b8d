/*
 * Creates a corporate design resource node: it shows the resource dialog, uploads the chosen file
 * with a context type taken from the dialog's flags, and asks the servlet to create the resource
 * under the parent node with the returned upload key. The dialog's temp-file cleanup runs after
 * the server call, even when that call fails.
 */
package com.calnolio.sarah.client.corporatedesign;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.misc.AbstractCreateNodeUserAction;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.CorporateDesignServlet;
import com.calnolio.sarah.shared.misc.NodeCreationConfig;
import com.calnolio.sarah.shared.web.FileContextType;
import com.calnolio.sarah.shared.web.FileTransmissionContext;
import com.calnolio.sarah.shared.web.FileTransmissionType;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Path;
import java.security.AccessController;
import java.security.PrivilegedAction;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;
import ln.ui_x.dialog.result.ResultMap;

public class CreateCorporateDesignResourceNodeUserAction extends AbstractCreateNodeUserAction {

	public CreateCorporateDesignResourceNodeUserAction(UIContext uiContext, NodeCreationConfig nodeCreationConfig) {
		super(uiContext, nodeCreationConfig);
	}

	/**
	 * @see com.calnolio.sarah.client.misc.AbstractCreateNodeUserAction#doExecute(ActionEvent)
	 */
	@Override
	protected void doExecute(ActionEvent e) {
		// The dialog is built for the node id being created; a canceled dialog ends the action
		// with no effect.
		final ResultMap dialogEntries = CorporateDesignResourceDialogCreator.showDialog(getUIContext(), this.getNodeIDToCreate());
		if (!dialogEntries.wasDialogCanceled()) {
			// Stays Undefined when the dialog marks the file as neither font nor image.
			FileContextType fileCtxType = FileContextType.Undefined;
			final File resourceFile = (File) dialogEntries.get(CorporateDesignResourceDialogCreator.Key.FILE);
			// An image that could not be converted to PNG gives no file: nothing is uploaded.
			if (resourceFile == null) {
				LNOptionPane.showErrorMessage(getUIContext().getXWindow(), UIText.DE("Element anlegen"),
						UIText.DE("Die Bild-Datei konnte nicht in das PNG-Format umgewandelt werden!"));
				return;
			}
			final Path resourcePath = Path.of(resourceFile.toURI());
			if ((boolean) dialogEntries.get(CorporateDesignResourceDialogCreator.Key.IS_TRUE_TYPE_FONT_RESOURCE)) {
				fileCtxType = FileContextType.CorporateDesignResourceTrueTypeFont;
			}
			// This check comes last, so if both flags are set the image context wins.
			if ((boolean) dialogEntries.get(CorporateDesignResourceDialogCreator.Key.IS_IMAGE_RESOURCE)) {
				fileCtxType = FileContextType.CorporateDesignResourceImage;
			}
			final String fileUploadKey = getAccessBridge().getFileUploadService()
					.upload(new FileTransmissionContext(resourcePath, FileTransmissionType.Upload, fileCtxType), getUIContext());
			// Without an upload key nothing was uploaded, so no resource is created.
			if (fileUploadKey == null) {
				return;
			}
			try {
				// The new resource is owned by the parent node's object id, and its type is
				// derived from the node id being created.
				ServletAccess.get(CorporateDesignServlet.class).createCorporateDesignResource(
						(Name) dialogEntries.get(CorporateDesignResourceDialogCreator.Key.ELEMENT_NAME),
						fileUploadKey, this.getParentNode().getObjectID(), CorporateDesignServlet.CorporateDesignResourceType.fromNodeID(this.getNodeIDToCreate()));
			} catch (ServerAccessException ex) {
				// The error is shown but not rethrown, so the temp-file cleanup below still runs.
				ServerAccessUIUtil.showErrorMessage(getUIContext(), ex);
			}
			((Runnable) dialogEntries.get(CorporateDesignResourceDialogCreator.Key.DELETE_TEMP_FILE)).run();
		}
	}

	private static SarahAccessBridge getAccessBridge() {
		// The bridge is fetched inside a privileged action, so the lookup runs with this class's
		// permissions.
		return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
	}
}
