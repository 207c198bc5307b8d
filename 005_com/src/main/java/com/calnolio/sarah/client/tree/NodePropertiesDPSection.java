package com.calnolio.sarah.client.tree;

import com.calnolio.lisa.applicationframe.section.detailpanel.NonScrollingDPSection;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.sarah.client.view.DefaultDPSectionModel;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;
import ln.base_data.text.Text;

/**
 * The one section of the node properties dialog: the name of the node, as its panel data holds it
 * under the key "name".
 */
public class NodePropertiesDPSection extends NonScrollingDPSection {

	private final FormPanel generalPanel = new FormPanel(UIText.DE("Allgemein"), true);

	@Override
	public void initDPSection() {
		final PanelDataField nameField = new PanelDataField(context, Name.TYPE);
		nameField.setModelAndKey(model, "name");
		generalPanel.setFormPanelType(FormPanel.FormPanelType.GENERAL_PANEL);
		generalPanel.add(0, 0, LNLabel.createCaption(UIText.DE("Name:")), FormPanel.LABEL_WEST);
		generalPanel.add(1, 0, nameField, FormPanel.HORIZONTAL_FILL);
		generalPanel.addColToFillIfSpaceAvailable(1);
		VerticalFormFlowLayout.createForDetailPanel(this).addRow(generalPanel);
	}

	@Override
	public Data getTitle() {
		// The name of the node; Text.NIL while the model holds none.
		Object nameObject = model.get("name");
		if (nameObject instanceof Data) return (Data) nameObject;
		return nameObject == null ? Text.NIL : Text.valueOf(nameObject.toString());
	}

	@Override
	public void setUsableComponents(boolean usable) {
		generalPanel.setUsable(usable);
	}

	@Override
	public Class getDPSectionModelClass() {
		return DefaultDPSectionModel.class;
	}
}
