/*
 * Provides a tree selection field for choosing a task marker type from
 * TaskMarkerTypeTreeViewModel. Its selection model translates between marker containers and the
 * TaskMarkerTypeNode entries of the tree, accepts only those nodes, and returns a fresh copy of
 * the chosen template.
 */
package com.calnolio.sarah.client.tree.taskMarkerConfiguration;

import com.calnolio.lisa.application.viewconfig.UserViewConfigSelectionFieldPopupSizeController;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.combobox.DefaultTreeSelectionFieldModel;
import com.calnolio.lisa.widgets.combobox.TreeSelectionField;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;
import com.calnolio.lisa.widgets.treetable.NodeFormatModel;
import com.calnolio.sarah.shared.datamodel.task.taskMarkerContainer.AbstractTaskMarkerContainer;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

public class TaskMarkerTypeTreeSelectionField extends TreeSelectionField{
	private final TaskMarkerTypeTreeViewModel treeViewModel = new TaskMarkerTypeTreeViewModel();

	public TaskMarkerTypeTreeSelectionField(){
		setPopupSizeController(new UserViewConfigSelectionFieldPopupSizeController("selectionFieldPopupSizeTaskMarkerType", getUIScaleContext()));
		setTreeSelectionFieldModel(new TaskMarkerTypeSelectionModel());
	}

	private class TaskMarkerTypeSelectionModel extends DefaultTreeSelectionFieldModel {
		private TaskMarkerTypeSelectionModel() {
			super(treeViewModel, treeViewModel, new NodeFormatModel(), null, true);
			TaskMarkerTypeTreeSelectionField.this.setExpandAllOnPopupShow(true);
			// Calls super.toObject to see the raw tree node, because the overridden toObject would
			// already turn a TaskMarkerTypeNode into a container and this check would never pass.
			// Any other tree entry is rejected with a message.
			setSelectionValidator(path -> {
				Object selectedObject = super.toObject(path);
				if (!(selectedObject instanceof TaskMarkerTypeNode)) {
					throw new SelectionException((Data) UIText.DE("Bitte wählen Sie einen Typ aus!"));
				}
			});
		}
		@Override
		public TreeSelectionFieldTreePath toTreePath(Object o) {
			// Lets a container value be shown as selected by first looking up its node in the tree
			// view model.
			if(o instanceof AbstractTaskMarkerContainer)
				o = treeViewModel.nodeFor((AbstractTaskMarkerContainer) o);
			return super.toTreePath(o);
		}

		@Override
		public Object toObject(TreeSelectionFieldTreePath path) {
			Object selectedObject = super.toObject(path);
			if(selectedObject instanceof TaskMarkerTypeNode)
				selectedObject = ((TaskMarkerTypeNode) selectedObject).getMarkerContainer().createCopy();
			return selectedObject;
		}
	}
}
