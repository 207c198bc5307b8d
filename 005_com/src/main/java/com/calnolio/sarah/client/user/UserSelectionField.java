/*
 * Provides a tree-based drop-down for choosing a user, a user group, or either one, drawn from the
 * user data model. The config's type picks the subtree the tree shows, and the config's validate
 * runs on every selection before an optional extra Validator. One of the initSelectionField
 * overloads must be called first, because it creates the view model that activate and deactivate
 * use. The panel-model overload delegates the selected object to the panel model under the given
 * key.
 */
package com.calnolio.sarah.client.user;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.application.viewconfig.UserViewConfigSelectionFieldPopupSizeController;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.combobox.DefaultTreeSelectionFieldModel;
import com.calnolio.lisa.widgets.combobox.TreeSelectionField;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;
import com.calnolio.lisa.widgets.treetable.LNTreeTableControlModel;
import com.calnolio.lisa.widgets.treetable.LNTreeTableFormatModel;
import com.calnolio.lisa.widgets.treetable.LNTreeTableModel;
import com.calnolio.lisa.widgets.treetable.NodeFormatModel;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.client.sections.PartialTreeDataModel;
import com.calnolio.sarah.client.view.TreeViewModel;
import com.calnolio.sarah.shared.communication.datamodel.UserDataModelGenerator;
import com.calnolio.sarah.shared.datamodel.TreeDataModel;

import org.jetbrains.annotations.Nullable;

/**
 * This class implements a selection field for selecting a user or a user group or both.
 * 
 * The field can be initialized in two ways: either on its own, or with a panel model
 * to which the object selection is delegated under a given key.
 * 
 */

public class UserSelectionField extends TreeSelectionField {

	/**
	 * Receives the node that the config has already accepted, or null when the config allows null.
	 * It rejects a selection by throwing SelectionException.
	 */
	public static interface Validator {
		void checkSelection(Object obj) throws SelectionException;
	}

	private UserSelectionFieldConfig config;
	private Validator validator;
	private TreeViewModel viewModel;

	
	public UserSelectionField() {
	}
	
	@Override
	public void activate() {
		// The view model is activated before the field and deactivated after it, so the field only
		// runs while its data source is active.
		viewModel.activate();
		super.activate();
	}

	@Override
	public void deactivate() {
		super.deactivate();
		viewModel.deactivate();
	}

	public void initSelectionField(UserSelectionFieldConfig config, @Nullable Validator validator) {
		initConfig(config, validator);
		// The tree table control model is passed as null.
		setTreeSelectionFieldModel(new UserSelectionFieldModel(viewModel, new NodeFormatModel(), null));
	}

	public void initSelectionField(UserSelectionFieldConfig config, PanelModel panelModel, String delegationKey) {
		initSelectionField(config, panelModel, delegationKey, null);
	}
	
	public void initSelectionField(UserSelectionFieldConfig config, PanelModel panelModel, String delegationKey,
			@Nullable Validator validator) {
		initConfig(config, validator);
		UserSelectionFieldModel selectionFieldModel = new UserSelectionFieldModel(viewModel, new NodeFormatModel(), null);
		selectionFieldModel.setObjectSelectionDelegate(panelModel, delegationKey);
		setTreeSelectionFieldModel(selectionFieldModel);
	}

	/**
	 * @return the selected user or user group. Returns <code>null</code>, also if no node is selected in the model
	 */
	public IdentifiableView getSelection() {
		TreeSelectionFieldTreePath path = (TreeSelectionFieldTreePath) super.getSelectedItem();
		if (path == null)
			return null;
		// Converts the selected tree path back to its node through the field's model.
		return (IdentifiableView) getTreeSelectionFieldModel().toObject(path);
	}

	private void initConfig(UserSelectionFieldConfig config, @Nullable Validator validator) {

		this.config = config;
		viewModel = createViewModel();
		this.validator = validator;
		// The popup size is stored in the user view configuration under a fixed key, so every user
		// selection field shares one popup size.
		setPopupSizeController(new UserViewConfigSelectionFieldPopupSizeController("selectionFieldPopupSizeUsers",
				getUIScaleContext()));
	}

	private TreeViewModel createViewModel() {
		TreeDataModel dataModel = (TreeDataModel) DataModelAccess.get(UserDataModelGenerator.class);
		// The config type decides the object ID of the root of the partial tree. For example,
		// USER_OR_NULL has TYPE_USER and shows the subtree under 202. A type without a case falls
		// through to the exception.
		switch (config.getType()) {
		case UserSelectionFieldConfig.TYPE_USER:
			return new TreeViewModel(new PartialTreeDataModel(dataModel,
					202L));
		case UserSelectionFieldConfig.TYPE_USERGROUP:
			return new TreeViewModel(new PartialTreeDataModel(dataModel,
					201L));
		case UserSelectionFieldConfig.TYPE_USER_OR_USERGROUP:
			return new TreeViewModel(new PartialTreeDataModel(dataModel,
					200L));
		}
		throw new IllegalStateException("illegal config type: " + config.getType());
	}

	private class UserSelectionFieldModel extends DefaultTreeSelectionFieldModel {
		
		public UserSelectionFieldModel(LNTreeTableModel treeTableModel, LNTreeTableFormatModel formatModel,
				LNTreeTableControlModel treeTableControlModel) {
			
			super(treeTableModel, formatModel, treeTableControlModel, true);
			
			// Runs the config's check first, so the custom validator is reached only for
			// selections the config accepts. Either check can reject the selection by throwing
			// SelectionException.
			setSelectionValidator(path -> {
				config.validate((TreeDataNode) toObject(path));
				if (validator != null) {
					validator.checkSelection(toObject(path));
				}
			});
		}
	}
}
