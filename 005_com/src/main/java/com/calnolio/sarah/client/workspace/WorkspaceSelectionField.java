/*
 * A combo box for choosing one workspace from a tree built on the access-filtered workspace data
 * model. The constructor builds the view model, optionally wrapped by a decorator, and
 * initSelectionField must then install the selection model, which allows an empty selection. Each
 * candidate path runs through a validator. It rejects top-level and non-workspace nodes and hands
 * workspace nodes to the replaceable SelectionCheck. activate and deactivate switch the view model
 * on and off around the field itself.
 */
package com.calnolio.sarah.client.workspace;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.application.viewconfig.UserViewConfigSelectionFieldPopupSizeController;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.combobox.DefaultTreeSelectionFieldModel;
import com.calnolio.lisa.widgets.combobox.TreeSelectionField;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;
import com.calnolio.lisa.widgets.combobox.TreeSelectionValidator;
import com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel;
import com.calnolio.lisa.widgets.treetable.LNTreeTableControlModel;
import com.calnolio.lisa.widgets.treetable.LNTreeTableFormatModel;
import com.calnolio.lisa.widgets.treetable.LNTreeTableModel;
import com.calnolio.lisa.widgets.treetable.NodeFormatModel;
import com.calnolio.lisa.widgets.treetable.SortedLNTreeTableModel;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.client.view.TreeViewModel;
import com.calnolio.sarah.shared.communication.datamodel.WorkspaceAccessFilteredDataModelGenerator;
import com.calnolio.sarah.shared.datamodel.TreeDataModel;
import com.calnolio.sarah.shared.workspace.WorkspaceElementTreeDataNode;

import java.util.function.UnaryOperator;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.Nullable;

/**
 * A selection field for selecting a workspace.
 *
 */
public final class WorkspaceSelectionField extends TreeSelectionField {

    /**
     * Default check that accepts every workspace node.
     */
    private static final SelectionCheck NO_CHECK = node -> {};

    private final AbstractLNTreeTableViewModel treeViewModel;
    private SelectionCheck selectionCheck = NO_CHECK;

    public interface SelectionCheck {


        /**
         * Checks the selection for the given node.
         * May throw a SelectionException if the given node may not be selected.
         *
         * @param node the given node
         */
        void checkSelection(WorkspaceElementTreeDataNode node) throws SelectionException;
    }

    public WorkspaceSelectionField() {
        // Identity decorator, so the plain view model is used unwrapped.
        this(model -> model);
    }


    public WorkspaceSelectionField(final UnaryOperator<AbstractLNTreeTableViewModel> viewModelDecorator) {
        // The decorator receives a TreeViewModel over the data model fetched for the
        // access-filtering generator and may return it or a wrapper; whatever it returns is what
        // the field shows and activates.
        treeViewModel = viewModelDecorator.apply(new TreeViewModel(
            (TreeDataModel) DataModelAccess.get(WorkspaceAccessFilteredDataModelGenerator.class)));
    }


    @Override
    public void activate() {
        // The view model is activated before the field and deactivated after it.
        treeViewModel.activate();
        super.activate();
    }

    @Override
    public void deactivate() {
        super.deactivate();
        treeViewModel.deactivate();
    }

    /**
     * The validator reads this field each time it runs, so a new check applies to the next
     * selection without rebuilding the model.
     */
    public void setSelectionCheck(SelectionCheck selectionCheck) {
        this.selectionCheck = selectionCheck;
    }

    public TreeDataNode getSelectedWorkspace() {
        // Casts the selected item to a tree path and returns its last node.
        return (TreeDataNode) ((TreeSelectionFieldTreePath)super.getSelectedItem()).getTreePath().getLastPathComponent();
    }

    public void initSelectionField() {
    	initSelectionField(null, null);
    }

    public void initSelectionField(@Nullable PanelModel panelModel, @Nullable String fieldKey) {
        setPopupSizeController(new UserViewConfigSelectionFieldPopupSizeController(
                "selectionFieldWorkspaceSelectionFieldPopupSize", getUIScaleContext()));
        // The last argument true allows an empty selection; the object selection delegate is set
        // only when both panel model and field key are given.
        DefaultTreeSelectionFieldModel treeSelectionFieldModel = new WorkspaceSelectionModel(
            new SortedLNTreeTableModel(treeViewModel), new NodeFormatModel(), null, true);
        if (panelModel != null && fieldKey != null) {
            treeSelectionFieldModel.setObjectSelectionDelegate(panelModel, fieldKey);
        }
        setTreeSelectionFieldModel(treeSelectionFieldModel);
    }

    /**
     * A non-static inner class so its validator can reach the outer field's current
     * selectionCheck.
     */
    private final class WorkspaceSelectionModel extends DefaultTreeSelectionFieldModel {


        private final TreeSelectionValidator validator = path -> {
            final Data msgSelectParent = UIText.DE("Bitte w\u00e4hlen Sie einen Arbeitsbereich aus!");
            // A non-empty path without a parent path is the tree's top node and is rejected, e.g.
            // [top] fails while [top, workspace] goes on; an empty path passes here and, when it
            // maps to no object, is accepted below.
            final boolean isParentNode = !path.isEmpty() && path.getTreePath().getParentPath() == null;
            if (isParentNode) {
                throw new SelectionException(msgSelectParent);
            }
            final Object node = toObject(path);
            if (node == null) return;
            if (!(node instanceof WorkspaceElementTreeDataNode)) throw new SelectionException(msgSelectParent);
            final WorkspaceElementTreeDataNode workspaceNode = (WorkspaceElementTreeDataNode) node;
            selectionCheck.checkSelection(workspaceNode);
        };

        private WorkspaceSelectionModel(final LNTreeTableModel dataModel,
                                        final LNTreeTableFormatModel formatModel,
                                        final LNTreeTableControlModel controlModel,
                                        final boolean nullAllowed) {
            super(dataModel, formatModel, controlModel, nullAllowed);
            setSelectionValidator(validator);
        }
    }
}
