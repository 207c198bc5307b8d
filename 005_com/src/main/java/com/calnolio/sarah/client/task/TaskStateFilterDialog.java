/*
 * Lets the user choose which of three task states (opened, in process, finished) a task list
 * should show, starting from a given selection. showDialog builds the instance, which ticks one
 * check box for each state found in the passed list. It also wires the select-all and deselect-all
 * links and every box to updateOkButton, then places the content panel in an OK/Cancel dialog. The
 * OK button is usable only while at least one box is ticked. Once the dialog closes, the ticked
 * states are returned together with the cancel flag.
 */
package com.calnolio.sarah.client.task;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.button.LNCheckBox;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;
import com.calnolio.sarah.client.task.widgets.TaskStateManager;
import com.calnolio.sarah.shared.datamodel.task.TaskState;
import com.calnolio.ui_scaling.dto.UIScaleContext;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import ln.base_data.i18n.UIText;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.OKCancelDialogBuilder;
import ln.ui_x.dialog.XDialog;
import ln.ui_x.dialog.XOKCancelDialog;
import ln.ui_x.dialog.result.ResultMap;

final class TaskStateFilterDialog {
	private final LNCheckBox stateCheckBox0 = new LNCheckBox(
			TaskStateManager.getStateName(TaskState.STATE_OPENED));

	private final LNCheckBox stateCheckBox1 = new LNCheckBox(
			TaskStateManager.getStateName(TaskState.STATE_IN_PROCESS));

	private final LNCheckBox stateCheckBox2 = new LNCheckBox(
			TaskStateManager.getStateName(TaskState.STATE_FINISHED));

	private final LNHyperlink selectAllLink = new LNHyperlink(
			UIText.DE("Alle anwählen"));

	private final LNHyperlink deselectAllLink = new LNHyperlink(
			UIText.DE("Alle abwählen"));

	/**
	 * Content of the dialog; the OK button is looked up through the dialog
	 * ancestor of this panel.
	 */
	private final FormPanel contentPanel = new FormPanel(true) {
		@Override
		public void uiScaleContextChanged(UIScaleContext uiScale) {
			super.uiScaleContextChanged(uiScale);
			// The 350 by 130 minimum is given in unscaled units and is reapplied through the
			// current scale every time the scale changes.
			setMinimumSize(new Dimension(uiScale.scaleValue(350),
					uiScale.scaleValue(130)));
		}
	};

	static ResultMap<String> showDialog(final UIContext parentContext,
			final List selectedStates) {

		final TaskStateFilterDialog dialog = new TaskStateFilterDialog(
				selectedStates);

		final XDialog created = DialogBuilder
				.<OKCancelDialogBuilder> forOKCancel(
						parentContext)
				.owner(parentContext.getXWindow()).content(dialog.contentPanel)
				.title(UIText.DE("Filter definieren"))
				.okayButtonUsable(!dialog.selectedStates().isEmpty()).create();

		created.show();

		// The selection is stored even when the dialog was cancelled, so callers must check the
		// cancel flag before using "selectedStates".
		ResultMap<String> result = new ResultMap<String>(created.isCanceled());
		result.set("selectedStates", dialog.selectedStates());
		return result;

	}

	private TaskStateFilterDialog(List selectedStates) {
		initialize(selectedStates);
	}

	private void initialize(List selectedStates) {
		// Only membership counts, not order. For example, [FINISHED, OPENED] ticks the first and
		// third boxes.
		stateCheckBox0.setSelected(selectedStates
				.contains(TaskState.STATE_OPENED));
		stateCheckBox1.setSelected(selectedStates
				.contains(TaskState.STATE_IN_PROCESS));
		stateCheckBox2.setSelected(selectedStates
				.contains(TaskState.STATE_FINISHED));

		// Both links change the boxes through code, so they call updateOkButton themselves rather
		// than relying on the boxes' listeners.
		selectAllLink.addActionListener(e -> {
			setAllSelected(true);
			updateOkButton();
		});

		deselectAllLink.addActionListener(e -> {
			setAllSelected(false);
			updateOkButton();
		});

		stateCheckBox0.addActionListener(e -> updateOkButton());
		stateCheckBox1.addActionListener(e -> updateOkButton());
		stateCheckBox2.addActionListener(e -> updateOkButton());

		buildLayout();

	}

	private void buildLayout() {
		LNLabel headline = LNLabel.createOuterHeadline(UIText.DE("Welche Aufgabe möchten Sie anzeigen?"));

		InnerFormPanel checkBoxesPanel = new InnerFormPanel();
		VerticalFormFlowLayout checkBoxesLayout = VerticalFormFlowLayout.createEmbeddedDefault(checkBoxesPanel);
		checkBoxesLayout.addRow(stateCheckBox0);
		checkBoxesLayout.addRow(stateCheckBox1);
		checkBoxesLayout.addRow(stateCheckBox2);

		InnerFormPanel selectPanel = new InnerFormPanel();
		VerticalFormFlowLayout selectLayout = VerticalFormFlowLayout.createEmbeddedDefault(selectPanel);
		selectLayout.addRow(selectAllLink);
		selectLayout.addRow(deselectAllLink);

		// The headline spans three columns in row 0. Row 1 holds the label, the check boxes and
		// the links in columns 0 to 2. Column 1 takes any spare width and is the one shrunk when
		// space runs short.
		contentPanel.add(0, 0, 3, 1, headline);
		contentPanel.add(0, 1, new LNLabel(UIText.DE("Status der Aufgabe")), FormPanel.LABEL_WEST);
		contentPanel.add(1, 1, checkBoxesPanel);
		contentPanel.add(2, 1, selectPanel, FormPanel.NORTHEAST);

		contentPanel.addColToFillIfSpaceAvailable(1);
		contentPanel.setColToCrunchIfNecessary(1, 30);
	}

	private void setAllSelected(boolean selected) {
		stateCheckBox0.setSelected(selected);
		stateCheckBox1.setSelected(selected);
		stateCheckBox2.setSelected(selected);
	}

	/**
	 * The cast assumes the panel sits inside the dialog built by showDialog's OK/Cancel builder.
	 * The listeners that call this method only fire once that dialog is showing.
	 */
	private void updateOkButton() {
		((XOKCancelDialog) LNSwingUtilities.getXDialogAncestor(contentPanel))
				.setOKButtonUsable(!selectedStates().isEmpty());
	}

	private List<Byte> selectedStates() {
		// The result order is always opened, in process, finished, whatever order the caller
		// passed. For example, ticking the third and first boxes yields [OPENED, FINISHED].
		List selectedStates = new ArrayList();
		if (stateCheckBox0.isSelected()) {
			selectedStates.add(TaskState.STATE_OPENED);
		}
		if (stateCheckBox1.isSelected()) {
			selectedStates.add(TaskState.STATE_IN_PROCESS);
		}
		if (stateCheckBox2.isSelected()) {
			selectedStates.add(TaskState.STATE_FINISHED);
		}
		return selectedStates;
	}

}
