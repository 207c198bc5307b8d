/*
 * Detail panel section for one favorite, with a name field, the URL and a read-only HTML editor
 * showing the favorite's media document. initDPSection creates the document model and the editor,
 * binds the fields to the section model and then lays them out. activate and deactivate pass that
 * same section model on to the document model. Whether the URL can be edited is decided once,
 * during layout, by isEditable. Hyperlinks clicked in the document go to an inner handler that
 * deletes the object behind the current explorer node on the server.
 */
package com.calnolio.sarah.client.favorite;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.applicationframe.section.detailpanel.NonScrollingDPSection;
import com.calnolio.lisa.doc.MediaDocumentSourceHyperlinkHandler;
import com.calnolio.lisa.doc.editor.HTMLEditor;
import com.calnolio.lisa.doc.editor.ReadOnlyHTMLEditorConfig;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.panelwidgets.PanelMultiLineLabel;
import com.calnolio.lisa.panelwidgets.PanelStringArea;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.tree.PanelModelSarahMediaDocumentSource;
import com.calnolio.sarah.client.view.DefaultDPSectionModel;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.DefaultIdentifiableServlet;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;

public class FavoriteDPSection extends NonScrollingDPSection {

	FormPanel formPanel = new FormPanel(true);
	private PanelModelSarahMediaDocumentSource sourceModel;
	private HTMLEditor editor;
	private PanelDataField nameField = new PanelDataField(context, Name.TYPE);
	private PanelStringArea urlField = new PanelStringArea();
	private PanelMultiLineLabel urlLabel = new PanelMultiLineLabel();

	@Override
	public void initDPSection() {
		sourceModel = new PanelModelSarahMediaDocumentSource("mediaDocument", "name");
		editor = new HTMLEditor(context, sourceModel, new ReadOnlyHTMLEditorConfig());
		// Installs HyperlinkDeleteHandler, so a click on a hyperlink in the shown document
		// triggers the server delete further below.
		sourceModel.setHyperlinkHandler(new HyperlinkDeleteHandler());

		nameField.setModelAndKey(model, "name");
		// The editable area and the read-only label are both bound to "url", and buildLayout shows
		// only one of them.
		urlField.setModelAndKey(model, "url");
		urlLabel.setModelAndKey(model, "url");

		// Layout has to come after the models are created, because buildLayout wraps the editor
		// and places the bound fields.
		buildLayout();
	}

	@Override
	public Data getTitle() {
		return UIText.DE("Favorit");
	}

	@Override
	public void setUsableComponents(boolean usable) {
		formPanel.setUsable(usable);
	}

	@Override
	@SuppressWarnings("rawtypes")
	public Class getDPSectionModelClass() {
		return DefaultDPSectionModel.class;
	}

	@Override
	public void activate() {
		sourceModel.activate(model);
	}

	@Override
	public void deactivate() {
		sourceModel.deactivate(model);
	}

	/**
	 * This method may be overriden by subclasses in order to activate the editing functionality for this DPSection.
	 * @return <code>true</code> if editing is enabled.
	 */
	boolean isEditable() {
		return false;
	}

	private void buildLayout() {
		LNScrollPane editorScrollPane = LNScrollPane.create(editor);

		formPanel.add(0, 0, LNLabel.createCaption(UIText.DE("Name:")), FormLayout.LABEL_WEST);
		formPanel.add(1, 0, nameField, FormLayout.HORIZONTAL_FILL);
		formPanel.add(0, 1, LNLabel.createCaption(UIText.DE("Hyperlink:")), FormLayout.LABEL_WEST);
		// Both URL widgets share cell (1, 1), and the visibility calls below leave exactly one of
		// them shown.
		formPanel.add(1, 1, urlField, FormLayout.HORIZONTAL_FILL);
		formPanel.add(1, 1, urlLabel, FormLayout.HORIZONTAL_FILL);
		// The editor spans both columns of row 2, and that row is the one that grows when extra
		// space is available.
		formPanel.add(0, 2, 2, 1, editorScrollPane, FormLayout.BOTH_FILL);
		formPanel.addColToFillIfSpaceAvailable(nameField);
		formPanel.addRowToFillIfSpaceAvailable(editorScrollPane);
		formPanel.setRowToCrunchIfNecessary(editorScrollPane, 10);
		formPanel.setRowToCrunchIfNecessary(urlLabel, 55);

		// isEditable is read only here, at initialisation, so an override must return a fixed
		// value; changing it later has no effect.
		urlField.setVisible(isEditable());
		urlLabel.setVisible(!isEditable());
		urlLabel.setRequestFocusEnabled(true);

		VerticalFormFlowLayout.createForDetailPanel(this).addRow(formPanel);
	}

	private class HyperlinkDeleteHandler implements MediaDocumentSourceHyperlinkHandler {

		@Override
		public boolean isHyperlinkNavigationAvailable() {
			return true;
		}

		@Override
		public void handleHyperlink(UIContext context, String nodeId) {
			try {
				// The clicked nodeId is not used. The object deleted is the one behind the
				// explorer's current node, which must be a TreeDataNode or the cast fails.
				TreeDataNode node = (TreeDataNode) model.getContext().getCurrentExplorerNode();
				ServletAccess.get(DefaultIdentifiableServlet.class).deleteIdentifiable(node.getObjectID());
			} catch (ServerAccessException e1) {
				// Server failures are shown to the user in the detail panel's context instead of
				// propagating to the document view.
				ServerAccessUIUtil.showErrorMessage(getDetailPanelContext(), e1);
			}

		}

	}
}
