/*
 * A toggleable form panel holding a list editor of identifiable views and an add-all hyperlink.
 * initPanel stores the section model, wires the link and installs the given selection field as the
 * editor of the list cells. It must run before the list changes, because every model change first
 * fires "contextContainer" on the section model. The list rejects entries it already contains.
 * updateBy installs a list and shows the panel; reset hides it. Subclasses extend addAllAvailable,
 * whose base part removes unsaved views.
 */
package com.calnolio.sarah.client.report;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.combobox.SelectionField;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.listeditor.SimpleListEditorModel;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import ln.base_data.Data;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractChangeEventPanel extends FormPanel {
	private final LNHyperlink addAllLink = new LNHyperlink();
	private DPSectionModel sectionModel;
	private final ListEditor listEditor = new ListEditor();
	private final ChangeEventListModel listModel;

	private ActionListener addAllListener = (anActionEvent) -> {
		// Reacts only to events whose source is this panel's own link.
		if (anActionEvent.getSource() == addAllLink) {
			addAllAvailable();
		}
	};

	protected AbstractChangeEventPanel(@NotNull Data listHeader, @NotNull Data addAllText) {
		super(listHeader, true);
		addAllLink.setText(addAllText);

		enableToggling("ChangeEventReportDPSection_centerPanel");
		// Caps the height at 300 and keeps the current maximum width.
		setMaximumSize(new Dimension((int) getMaximumSize().getWidth(), 300));

		listModel = new ChangeEventListModel(listHeader, LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat());
	}

	public void reset() {
		if (isVisible()) {
			setVisible(false);
		}
	}

	public void updateBy(List<IdentifiableView> identifiableViews) {
		// The list is compared by identity, so passing the same list instance does not call
		// setList.
		if (listModel.getList() != identifiableViews) {
			listModel.setList(identifiableViews);
		}
		if (!isVisible()) {
			setVisible(true);
			// Focus is requested only when the panel goes from hidden to visible.
			listEditor.requestFocusInWindow();
		}
	}

	public void initPanel(DPSectionModel theSectionModel, SelectionField selectionField) {
		sectionModel = theSectionModel;

		addAllLink.addActionListener(addAllListener);
		setSelectionField(selectionField);

		// The list editor fills row 0 and the link sits in row 1, anchored northwest.
		getFormLayout().add(0, 0, listEditor, FormLayout.BOTH_FILL);
		getFormLayout().add(1, 0, addAllLink, FormLayout.NORTHWEST);
	}

	protected List<IdentifiableView> getIdentifiableViewList() {
		return listModel.getList();
	}

	protected void addAllAvailable() {
		listModel.removeUnsavedViews();
	}

	private void setSelectionField(SelectionField selectionField) {
		listModel.setCellEditorField(selectionField);
		listEditor.setModel(listModel);
	}

	private final class ChangeEventListModel extends SimpleListEditorModel<IdentifiableView> {

		private final LNCellFormat cellFormat;

		private ChangeEventListModel(@NotNull Data listEditorHeader, LNCellFormat
				listCellFormat) {
			super(new ArrayList<IdentifiableView>(), listEditorHeader, listCellFormat, new
					LNTableCellType("ChangeEvent"));
			this.cellFormat = listCellFormat;
		}

		@Override
		protected List<IdentifiableView> getList() {
			return super.getList();
		}

		@Override
		protected void setList(List<IdentifiableView> list) {
			super.setList(list);
		}

		public boolean isMasterColumnValueInsertable(Object aCellValue) {
			// Uses contains, so a value equal to an existing entry cannot be inserted.
			return !getList().contains(aCellValue);
		}

		@Override
		protected void fireModelChanged() {
			// Fails if initPanel has not set the section model yet.
			sectionModel.firePropertyChange("contextContainer");
			super.fireModelChanged();
		}

		private void removeUnsavedViews() {
			// An object ID of -1 marks an unsaved view; IDs 5, -1, 7 become 5, 7. The change is
			// fired even when nothing was removed.
			listModel.getList().removeIf(iv -> iv.getObjectID() == -1L);
			fireModelChanged();
		}

		private void setCellEditorField(SelectionField comboSelectionField) {
			// The selection field becomes the editor on the same format object the list model was
			// built with.
			cellFormat.setCellEditor(comboSelectionField);
		}
	}
}
