/*
 * Detail panel section for a URL node. It shows a collapsible general panel with a fixed type
 * label and name and address fields bound to the section model, and below it a tab area with an
 * HTML preview and a description tab. Activation, deactivation and usability are passed on to the
 * tab manager, and usability also to the general panel.
 */
package com.calnolio.sarah.client.tree;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTabManager;
import com.calnolio.lisa.applicationframe.section.detailpanel.DetailPanelTitleComponent;
import com.calnolio.lisa.applicationframe.section.detailpanel.NonScrollingDPSection;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.panelwidgets.PanelLabel;
import com.calnolio.lisa.panelwidgets.PanelStringField;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.sarah.client.misc.ChangeEventDetailPanelTitleComponent;
import com.calnolio.sarah.client.misc.DescriptionDPSectionTab;
import com.calnolio.sarah.client.view.DefaultDPSectionModel;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;

public class UrlNodeDPSection extends NonScrollingDPSection {

	private final FormPanel generalPanel = new FormPanel(UIText.DE("Allgemein"), true);

	/**
	 * Null until initDPSection runs, so setUsableComponents, activate and deactivate must not be
	 * called before it.
	 */
	private DPSectionTabManager tabManager;

	@Override
	public void initDPSection() {
		// The manager is initialized with this section before its UI component is fetched for the
		// layout below.
		tabManager = new DPSectionTabManager(new HTMLPreviewTab(), new DPSectionTab[] { new DescriptionDPSectionTab("mediaDocument", "name") });
		tabManager.initDPSection(this);
		// The general panel is filled before it is added as the first row.
		buildGeneralPanel();
		VerticalFormFlowLayout layout = VerticalFormFlowLayout.createForDetailPanel(this);
		layout.addRow(generalPanel);
		layout.addRow(tabManager.getUIComponent());
	}

	@Override
	public Data getTitle() {
		return UIText.DE("Url");
	}

	@Override
	public void setUsableComponents(boolean usable) {
		generalPanel.setUsable(usable);
		tabManager.setUsable(usable);
	}

	@Override
	public void activate() {
		tabManager.activate();
	}

	@Override
	public void deactivate() {
		tabManager.deactivate();
	}

	public Class getDPSectionModelClass() {
		return DefaultDPSectionModel.class;
	}

	public DetailPanelTitleComponent[] getTitleComponents() {
		// A new title component is created on every call, using the section's context.
		return new DetailPanelTitleComponent[] { new ChangeEventDetailPanelTitleComponent(context) };
	}

	private void buildGeneralPanel() {
		// The string passed to enableToggling identifies this panel's toggling.
		generalPanel.enableToggling("UrlNodeDPSectionGeneralPanel");
		generalPanel.setFormPanelType(FormPanel.FormPanelType.GENERAL_PANEL);

		// y counts the rows: 0 is the type, 1 the name and 2 the URL. Column 0 holds the captions
		// and column 1 the values.
		int y = 0;
		{
			generalPanel.add(0, y, LNLabel.createCaption(UIText.DE("Typ:")), FormPanel.LABEL_WEST);
			final PanelLabel label = new PanelLabel();
			// The type row is a constant bold label and is not bound to the model.
			label.setText(UIText.DE("URL"));
			label.setFont(LookAndFeel.FONT_STANDARD_BOLD);
			generalPanel.add(1, y, label, FormPanel.HORIZONTAL_FILL);
			y++;
		}
		{
			generalPanel.add(0, y, LNLabel.createCaption(UIText.DE("Name:")), FormPanel.LABEL_WEST);
			final PanelDataField field = new PanelDataField(context, Name.TYPE);
			// Bound to the model key "name", the same key that is passed to the description tab.
			field.setModelAndKey(model, "name");
			generalPanel.add(1, y, field, FormPanel.HORIZONTAL_FILL);
			y++;
		}
		{
			generalPanel.add(0, y, LNLabel.createCaption(UIText.DE("URL-Adresse:")), FormPanel.LABEL_WEST);
			// Edits the model key "webViewUrl"; y is not incremented because this is the last row.
			final PanelStringField field = new PanelStringField(model, "webViewUrl");
			generalPanel.add(1, y, field, FormPanel.HORIZONTAL_FILL);
		}
	}

}
