/*
 * Extends the change-event list panel with a workspace-tree selection field and an add-all action,
 * both limited by the subclass's isSupportedDelegateClass. A subclass must register its
 * DefaultSelectionField through setDefaultSelectionField before calling initPanel. initPanel
 * initialises that field and hands it to the base panel as the list's cell editor. The field and
 * addAllAvailable each build a PartialTreeDataModel over the workspace-filtered folder data model,
 * rooted at the workspace manager root folder OID read from the server. The field's validator
 * rejects the top-level node, nodes that are not workspace elements, and unsupported delegate
 * classes, using the subclass's error message.
 */
package com.calnolio.sarah.client.report;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.application.viewconfig.UserViewConfigSelectionFieldPopupSizeController;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.combobox.DefaultTreeSelectionFieldModel;
import com.calnolio.lisa.widgets.combobox.TreeSelectionField;
import com.calnolio.lisa.widgets.combobox.TreeSelectionValidator;
import com.calnolio.lisa.widgets.treetable.LNTreeTableControlModel;
import com.calnolio.lisa.widgets.treetable.LNTreeTableFormatModel;
import com.calnolio.lisa.widgets.treetable.LNTreeTableModel;
import com.calnolio.lisa.widgets.treetable.NodeFormatModel;
import com.calnolio.lisa.widgets.treetable.SortedLNTreeTableModel;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.sections.PartialTreeDataModel;
import com.calnolio.sarah.client.view.TreeViewModel;
import com.calnolio.sarah.shared.communication.datamodel.WorkspaceAccessFilteredDataModelGenerator;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.MiscServlet;
import com.calnolio.sarah.shared.datamodel.FilteredFolderElementDataModel;
import com.calnolio.sarah.shared.workspace.WorkspaceElementTreeDataNode;

import java.util.Iterator;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractChangeEventDefaultReportPanel extends AbstractChangeEventPanel {

	private DefaultSelectionField selectionField;

	protected AbstractChangeEventDefaultReportPanel(@NotNull Data listHeader, @NotNull Data addAllText) {
		super(listHeader, addAllText);
	}

	public void initPanel(DPSectionModel theSectionModel) {
		// Throws if no selection field was registered beforehand.
		getSelectionField().initSelectionField();
		super.initPanel(theSectionModel, getSelectionField());
	}

	protected void setDefaultSelectionField(DefaultSelectionField selectionField) {
		this.selectionField = selectionField;
	}

	protected DefaultSelectionField getSelectionField() {
		return selectionField;
	}

	/**
	 * Adds every leaf of the workspace tree whose delegate class is supported to the list.
	 */
	@Override
	protected void addAllAvailable() {
		// A fresh tree model is built on each call, so the root folder OID is read from the server
		// each time.
		PartialTreeDataModel treeDataModel = createTreeDataModel();
		collectSupportedNodes(treeDataModel.getRoot());

		// Collection comes first; the base then drops views whose object ID is -1 and fires a
		// model change.
		super.addAllAvailable();
	}

	private long getRootFolderOID() {
		try {
			MiscServlet servlet = ServletAccess.get(MiscServlet.class);
			return servlet.readWorkspaceManagerRootFolderOID();
		} catch (ServerAccessException exception) {
			// The error is shown with no parent context, and -1 is then used as the root OID.
			ServerAccessUIUtil.showErrorMessage(null, exception);
		}
		return -1L;
	}

	protected abstract boolean isSupportedDelegateClass(String delegateClass);

	private PartialTreeDataModel createTreeDataModel() {
		// Assumes the data model registered for this generator is a
		// FilteredFolderElementDataModel.
		FilteredFolderElementDataModel ffedm =
				(FilteredFolderElementDataModel) DataModelAccess.get(WorkspaceAccessFilteredDataModelGenerator.class);
		return new PartialTreeDataModel(ffedm, getRootFolderOID());
	}

	/**
	 * Recursively adds every leaf below the given node whose delegate class is supported to the list,
	 * then removes null entries from the list.
	 */
	private void collectSupportedNodes(TreeDataNode root) {
		List<TreeDataNode> children = root.getChildren();
		List<IdentifiableView> identifiableViews = getIdentifiableViewList();

		// Only leaves are candidates. Example: folder A holds leaves x and y, folder B holds z, x
		// and z are supported and x is already listed; only z is added. Repeated add-all therefore
		// creates no duplicates.
		if (children.isEmpty()) {
			if (!identifiableViews.contains(root)) {
				if (isSupportedDelegateClass(root.getDelegateClass())) {
					identifiableViews.add(root);
				}
			}
		} else {
			for (TreeDataNode child : children) {
				collectSupportedNodes(child);
			}
		}

		// This runs at every visited node, after its children, and removes nulls directly from the
		// base panel's list.
		for (Iterator<IdentifiableView> it = identifiableViews.iterator(); it.hasNext(); ) {
			IdentifiableView identifiableView = it.next();
			if (identifiableView == null) {
				it.remove();
			}
		}
	}

	protected abstract class DefaultSelectionField extends TreeSelectionField {

		private final TreeViewModel treeViewModel;

		public DefaultSelectionField() {
			// Each field owns its own view model over its own tree data model.
			treeViewModel = new TreeViewModel(createTreeDataModel());
		}

		@Override
		public void activate() {
			// The view model is activated before the field and deactivated after it, in reverse
			// order.
			treeViewModel.activate();
			super.activate();
		}

		@Override
		public void deactivate() {
			super.deactivate();
			treeViewModel.deactivate();
		}

		public void initSelectionField() {
			// Without a panel model and delegate name, no object selection delegate is set.
			initSelectionField(null, null);
		}

		public void initSelectionField(final PanelModel planPanelModel, final String delegateName) {
			// The popup size is kept in the user view config under this key.
			setPopupSizeController(new UserViewConfigSelectionFieldPopupSizeController("selectionFieldPopupSizeChangeEventReport", getUIScaleContext()));
			// The tree is sorted, shows its root and has no control model.
			DefaultTreeSelectionFieldModel delegate = new SupportedSelectionFieldModel(new SortedLNTreeTableModel(treeViewModel), new NodeFormatModel(), null, true);
			if (planPanelModel != null && delegateName != null) {
				delegate.setObjectSelectionDelegate(planPanelModel, delegateName);
			}
			setTreeSelectionFieldModel(delegate);
		}

		@NotNull
		protected abstract UIText getSelectionErrorMessage();

		private class SupportedSelectionFieldModel extends DefaultTreeSelectionFieldModel {

			private final TreeSelectionValidator selectionValidator = (path) -> {
				// the top-level node itself cannot be selected
				if (!path.isEmpty() && path.getTreePath().getParentPath() == null) {
					throw new SelectionException(getSelectionErrorMessage());
				}

				Object object = toObject(path);
				// A path with no object passes, so clearing the selection is allowed.
				if (object == null) {
					return;
				}

				// Only workspace elements carry a delegate class that can be checked.
				if (!(object instanceof WorkspaceElementTreeDataNode)) {
					throw new SelectionException(getSelectionErrorMessage());
				}

				WorkspaceElementTreeDataNode element = (WorkspaceElementTreeDataNode) object;
				if (!isSupportedDelegateClass(element.getDelegateClass())) {
					throw new SelectionException(getSelectionErrorMessage());
				}
			};

			private SupportedSelectionFieldModel(LNTreeTableModel theTreeTableModel, LNTreeTableFormatModel
					aFormatModel, LNTreeTableControlModel aControlModel, boolean showRoot) {
				super(theTreeTableModel, aFormatModel, aControlModel, showRoot);
				setSelectionValidator(selectionValidator);
			}
		}
	}
}
