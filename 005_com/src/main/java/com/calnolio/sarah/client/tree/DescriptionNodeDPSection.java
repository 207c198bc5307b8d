/*
 * A detail-panel section that edits a node's name, priority and description in one form. The
 * constructor lays out the form, and initDPSection then binds each editor to the model keys
 * "name", "priority" and "description". Making the section usable or not is delegated to the form
 * as a whole. The title and tooltip share one caption.
 */
package com.calnolio.sarah.client.tree;

import static ln.base_data.i18n.UIText.DE;

import com.calnolio.lisa.applicationframe.section.detailpanel.DetailPanelTitleComponent;
import com.calnolio.lisa.applicationframe.section.detailpanel.NonScrollingDPSection;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.panelwidgets.PanelScrollStringArea;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.sarah.client.misc.ChangeEventDetailPanelTitleComponent;
import com.calnolio.sarah.client.task.widgets.TaskableDetailPanelTitleComponent;
import com.calnolio.sarah.client.view.DefaultDPSectionModel;

import ln.base_data.Data;
import ln.base_data.text.Name;

import org.jetbrains.annotations.NotNull;

public class DescriptionNodeDPSection extends NonScrollingDPSection {
	
	private final FormPanel form = new FormPanel(true);
	private final PriorityEditor priorityEditor = new PriorityEditor();
	private final PanelScrollStringArea descriptionArea = new PanelScrollStringArea();
	private final PanelDataField nameField = new PanelDataField(context, Name.TYPE);
	
	public DescriptionNodeDPSection() {
		layoutForm();
	}
	
	@Override
	public void initDPSection() {
		// Binding is done here rather than in the constructor, so the editors read and write the
		// model the section holds at init time.
		nameField.setModelAndKey(model, "name");
		descriptionArea.setModelAndKey(model, "description");
		priorityEditor.setModelAndKey(model, "priority");
	}

	@Override
	@NotNull
	public Data getTitle() {
		return DE("Beschreibung");
	}

	@Override
	@NotNull
	public Data getTooltip() {
		// The tooltip reuses the title text.
		return getTitle();
	}

	@Override
	public void setUsableComponents(boolean b) {
		form.setUsable(b);
	}
	
	public Class getDPSectionModelClass() {
        return DefaultDPSectionModel.class;
    }
	
	@Override
    public DetailPanelTitleComponent[] getTitleComponents() {
		DetailPanelTitleComponent[] components = {
				new TaskableDetailPanelTitleComponent(context, () -> model),
				new ChangeEventDetailPanelTitleComponent(context)};
		return components;
    }
	
	private void layoutForm() {
		form.add(0, 0, LNLabel.createCaption(DE("Name:")), FormPanel.LABEL_WEST);
		form.add(1, 0, nameField, FormPanel.HORIZONTAL_FILL);
		form.add(0, 1, LNLabel.createCaption(DE("Priorität:")), FormPanel.LABEL_WEST);
	    form.add(1, 1, priorityEditor, FormPanel.WEST);
		form.add(0, 2, LNLabel.createCaption(DE("Beschreibung:")), FormPanel.LABEL_WEST);
		form.add(1, 2, descriptionArea, FormPanel.BOTH_FILL);
		// Column 1 (the editors) and row 2 (the description area) take any spare space, and they
		// are the ones shrunk, down to 20, when space runs short.
		form.addColToFillIfSpaceAvailable(1);
		form.setColToCrunchIfNecessary(1, 20);
		form.addRowToFillIfSpaceAvailable(2);
		form.setRowToCrunchIfNecessary(2, 20);
		
		final VerticalFormFlowLayout layout = VerticalFormFlowLayout.createForDetailPanel(this);
		layout.addRow(form);
	}

}
