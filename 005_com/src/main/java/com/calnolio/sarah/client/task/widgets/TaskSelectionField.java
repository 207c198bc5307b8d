/*
 * A single-choice tree selection field for task folders. It takes the shared tree data model from
 * DataModelAccess for AllTaskFoldersModelGenerator, wraps it in a TreeViewModel, and on
 * initSelectionField installs a sorted tree table model whose selection validator hands each
 * chosen node to the TaskSelectionFieldConfig. The popup controller builds the right-click menu of
 * folder actions from a TaskFolderSelection, which allows every operation except copying as a
 * hyperlink. initSelectionField must run before the field validates or opens its popup, because
 * both config and context are read from fields it sets.
 */
package com.calnolio.sarah.client.task.widgets;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.application.viewconfig.UserViewConfigSelectionFieldPopupSizeController;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.widgets.combobox.DefaultTreeSelectionFieldModel;
import com.calnolio.lisa.widgets.combobox.TreeSelectionField;
import com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel;
import com.calnolio.lisa.widgets.treetable.LNExpandedNodesController;
import com.calnolio.lisa.widgets.treetable.LNTreeTableContext;
import com.calnolio.lisa.widgets.treetable.LNTreeTableControlModel;
import com.calnolio.lisa.widgets.treetable.LNTreeTableFormatModel;
import com.calnolio.lisa.widgets.treetable.LNTreeTableModel;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelection;
import com.calnolio.lisa.widgets.treetable.NodeFormatModel;
import com.calnolio.lisa.widgets.treetable.SortedLNTreeTableModel;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.client.misc.HierarchyElementPopupController;
import com.calnolio.sarah.client.misc.SarahUserActions;
import com.calnolio.sarah.client.tree.CreateNodeUserAction;
import com.calnolio.sarah.client.tree.TreeDataNodeSelection;
import com.calnolio.sarah.client.view.TreeViewModel;
import com.calnolio.sarah.shared.communication.datamodel.AllTaskFoldersModelGenerator;
import com.calnolio.sarah.shared.datamodel.TreeDataModel;
import com.calnolio.sarah.shared.misc.NodeCreationConfig;
import com.calnolio.sarah.shared.workspace.NodeIDs;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.Nullable;

public class TaskSelectionField extends TreeSelectionField {

	private TaskSelectionFieldConfig config;
	private UIContext context;

	/**
	 * Field initializers run in declaration order, so treeDataModel is already assigned when
	 * treeViewModel is built from it on the next line.
	 */
	private TreeDataModel treeDataModel = DataModelAccess.get(AllTaskFoldersModelGenerator.class);
	private TreeViewModel treeViewModel = new TreeViewModel(treeDataModel);

	public TaskSelectionField() {
		// The popup's size is remembered in the user view configuration under this key, scaled by
		// the field's UI scale context.
		setPopupSizeController(new UserViewConfigSelectionFieldPopupSizeController("selectionFieldPopupSizeTask", getUIScaleContext()));
	}

	@Override
	public void activate() {
		// The view model is started before the superclass and stopped after it in deactivate, so
		// it stays active for the whole time the superclass is active.
		treeViewModel.activate();
		super.activate();
	}

	@Override
	public void deactivate() {
		super.deactivate();
		treeViewModel.deactivate();
	}

	/**
	 * context and config must be assigned before createSelectionFieldModel runs, because the popup
	 * controller is built from context and the validator reads config.
	 */
	public void initSelectionField(UIContext context, TaskSelectionFieldConfig config) {
		this.config = config;
		this.context = context;
		setTreeSelectionFieldModel(createSelectionFieldModel());
	}

	/**
	 * Same as the simpler overload, but also registers a panel model and field name as the object
	 * selection delegate before the model is installed on the field.
	 */
	public void initSelectionField(UIContext context, TaskSelectionFieldConfig config, PanelModel objectSelectionDelegatePanelModel, String objectSelectionDelegateFieldName) {
		this.config = config;
		this.context = context;
		DefaultTreeSelectionFieldModel selectionFieldModel = createSelectionFieldModel();
		selectionFieldModel.setObjectSelectionDelegate(objectSelectionDelegatePanelModel, objectSelectionDelegateFieldName);
		setTreeSelectionFieldModel(selectionFieldModel);
	}

	/**
	 * The final false turns off multi-selection, so the validator always sees a single node.
	 */
	private DefaultTreeSelectionFieldModel createSelectionFieldModel() {
		return new ValidatingTreeSelectionFieldModel(
			new SortedLNTreeTableModel(treeViewModel),
			new NodeFormatModel(),
			new TreeSelectionPopupController(context, treeViewModel),
			false
		);
	}


	private class ValidatingTreeSelectionFieldModel extends DefaultTreeSelectionFieldModel {

		private ValidatingTreeSelectionFieldModel(LNTreeTableModel treeTableModel, LNTreeTableFormatModel formatModel, LNTreeTableControlModel controllerModel, boolean allowMultiSelection) {
			super(treeTableModel, formatModel, controllerModel, allowMultiSelection);
			// The lambda reads config each time it validates, so a later initSelectionField call
			// changes the rule. Each path is converted to its TreeDataNode, and a rejection
			// arrives as a SelectionException from checkSelection.
			setSelectionValidator(path -> config.checkSelection((TreeDataNode) toObject(path)));
		}
	}


	private class TreeSelectionPopupController extends HierarchyElementPopupController<TreeDataNodeSelection> implements LNTreeTableControlModel {

		/**
		 * Left empty, so any expanded-nodes controller passed in is ignored.
		 */
		public void setExpandedNodesController(LNExpandedNodesController expandedNodesController) {}

		public TreeSelectionPopupController(UIContext context, AbstractLNTreeTableViewModel treeTableViewModel) {
			super(context, treeTableViewModel);
		}

		@Nullable
		@Override
		protected TreeDataNodeSelection createUserActionSelection(LNTreeTableContext context) {
			return new TaskFolderSelection(context.getSelection());
		}

		@Override
		protected void fillUserActionList(UserActionList actionList, LNTreeTableContext context, TreeDataNodeSelection selection) {
			// The New submenu creates children under the current node, while the other entries act
			// on the whole selection.
			actionList.addChildren(createNewFolderMenu(selection.getCurrentNode()));
			actionList.add(createCutUserAction(selection, true));
			actionList.add(createCopyUserAction(selection));
			// The paste entry is shown but enabled only when the selection reports pasting as
			// possible.
			actionList.add(createPasteUserAction(selection.getCurrentNode(), selection.isPasteActionEnabled()));
			actionList.add(createSortChildrenUserAction(selection, true, true));
			actionList.add(createDeleteUserAction(selection, true, context));
			actionList.addSeparator();
			// The properties dialog is looked up by this fully qualified class name and opened for
			// the current node.
			actionList.add(new SarahUserActions.ShowNodePropertiesUserAction(getUIContext(), null, selection.getCurrentNode(), "com.calnolio.sarah.client.tree.DefaultNodePropertiesDialogGenerator"));
		}

		private UserActionList createNewFolderMenu(TreeDataNode parent) {
			// The submenu label is a German UI text. Its only entry creates a TASK_PROJECT_FOLDER
			// node under the given parent.
			UserActionList folderUserAction = new UserActionList((Data) UIText.DE("Neu"));
			folderUserAction.add(new CreateNodeUserAction(getUIContext(), new NodeCreationConfig(NodeIDs.TASK_PROJECT_FOLDER, parent, null)));
			return folderUserAction;
		}
	}


	/**
	 * Grants each folder operation for every node, except copying as a hyperlink, which is always
	 * refused.
	 */
	private static class TaskFolderSelection extends TreeDataNodeSelection {

		public TaskFolderSelection(LNTreeTableSelection treeTableSelection) {
			super(treeTableSelection);
		}

		@Override
		protected boolean isNewActionable(TreeDataNode parent) {
			return true;
		}

		@Override
		protected boolean isCopyable(TreeDataNode node) {
			return true;
		}

		@Override
		protected boolean isCopyableAsHyperlink(TreeDataNode node) {
			return false;
		}

		@Override
		protected boolean isRenamable(TreeDataNode node) {
			return true;
		}

		@Override
		protected boolean isDeletable(TreeDataNode node) {
			return true;
		}

		@Override
		protected boolean isCuttable(TreeDataNode node) {
			return true;
		}

		@Override
		protected boolean isPastable(TreeDataNode source, TreeDataNode destParent, byte destPosType) {
			return true;
		}
		
	}
}
