/*
 * Asks for a name and a URL in one dialog and then creates a URL node under the parent node
 * through the node servlet. The dialog's commit is refused while no URL has been entered. A
 * canceled dialog creates nothing, and server errors are shown to the user.
 */
package com.calnolio.sarah.client.tree;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.dialogs.AbstractNewElementOKCancelDialogCreator;
import com.calnolio.sarah.client.misc.AbstractCreateNodeUserAction;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.NodeServlet;
import com.calnolio.sarah.shared.misc.NodeCreationConfig;

import java.awt.event.ActionEvent;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.ui_x.dialog.result.ResultMap;

public class CreateUrlNodeUserAction extends AbstractCreateNodeUserAction {
	public CreateUrlNodeUserAction(UIContext uiContext, NodeCreationConfig creationConfig) {
		super(uiContext, creationConfig);
	}

	@Override
	protected void doExecute(ActionEvent e) {
		UrlDialogCreator dialogCreator = new UrlDialogCreator(getUIContext());
		ResultMap resultMap = AbstractNewElementOKCancelDialogCreator.showDialog(getUIContext(), dialogCreator);
		Name name;
		try {
			// Cancel maps to a null name, which ends the action before any server call.
			name = resultMap.wasDialogCanceled()
						? null
						: dialogCreator.getNewElementName();
			if (name == null) {
				return;
			}
		} catch (ServerAccessException ex) {
			throw passThrough(ex);
		}
		String url = dialogCreator.getUrl();

		try {
			NodeServlet nodeServlet = ServletAccess.get(NodeServlet.class);
			// The name must be a NameData instance; any other Name fails at this cast.
			nodeServlet.createUrlNode(getParentNode().getObjectID(), (NameData) name, url);
		} catch (ServerAccessException ex) {
			ServerAccessUIUtil.showErrorMessage(getUIContext(), ex);
		}
	}

	private static ServerAccessException passThrough(ServerAccessException ex) {
		return ex;
	}

	private static final class UrlDialogCreator extends AbstractNewElementOKCancelDialogCreator {
		private final StringField urlField = new StringField();

		UrlDialogCreator(UIContext uiContext) {
			super(uiContext, (Data) UIText.DE("Url"), Symbol.NIL, null, () -> null);
			buildForm();
		}

		@Override
		public void onCommit(Runnable executeInEventDispatchThread) {
			// While getUrl returns null, committing shows an error and keeps the dialog open.
			if (getUrl() == null) {
				LNOptionPane.showErrorMessage(getMainPanel().getXWindow(),
						getTitleData(),
						(Data) UIText.DE("Bitte geben Sie eine Url an!"));
			} else {
				super.onCommit(executeInEventDispatchThread);
			}
		}

		private void buildForm() {
			addComponentRow(
					1,
					1,
					LNLabel.createCaption((Data) UIText.DE("URL-Adresse:")),
					FormPanel.LABEL_WEST,
					false
			);

			// The URL field is placed in the same row as its caption.
			addComponentToCurrentRow(urlField, FormPanel.WEST, true);
		}

		private String getUrl() {
			return urlField.getText();
		}
	}
}
