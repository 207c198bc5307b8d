/*
 * Detail-panel tab that edits "addableNodeIDs", the list of node types that can be created, stored
 * in the section's DPSectionModel. initDPSection binds the list editor to that key and wires the
 * app-configuration link. activate reloads the selectable types from the supplier, installs a
 * formatter that shows type names and symbols, and starts listening for changes to the list.
 * deactivate stops that listening. Whenever the list contains APP_NODE or ASSISTANT,
 * "blueprintConfig" is kept non-null and the link is shown; otherwise the value is cleared and the
 * link is hidden.
 */
package com.calnolio.sarah.client.misc;

import com.calnolio.common.ide.nodes.mainclasses.ProgramType;
import com.calnolio.lisa.application.viewconfig.UserViewConfigSelectionFieldPopupSizeController;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.resources.SymbolOwner;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.util.Resources;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.combobox.SelectionFieldValidator;
import com.calnolio.lisa.widgets.combobox.SimpleTreeSelectionField;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;
import com.calnolio.lisa.widgets.complexdata.ComplexDataResult;
import com.calnolio.lisa.widgets.complexdata.Mode;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.listeditor.SimplePanelModelListEditorModel;
import com.calnolio.lisa.widgets.table.DefaultLNCellContentFormatter;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;
import com.calnolio.lisa.widgets.treetable.FormatableNode;
import com.calnolio.lisa.widgets.treetable.NodeFormatModel;
import com.calnolio.sarah.client.tree.AppSetupDetailsDialogCreator;
import com.calnolio.sarah.client.tree.nodetype.NodeMetaInfo;
import com.calnolio.sarah.shared.misc.ProgramTypeAddableChildDetailsContainer;
import com.calnolio.sarah.shared.workspace.NodeIDs;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.modeling.node.NodeID;

import org.jetbrains.annotations.NotNull;

public class ObjectTypeConfigurationTab extends DPSectionTab {

    /**
     * Two separate clones, so each can carry its own editor. nodeCellFormat formats the editor
     * rows and receives the selection field as its cell editor, while selectionCellFormat formats
     * the rows inside the selection field.
     */
    private final LNCellFormat nodeCellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
    private final LNCellFormat selectionCellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
    private final Supplier<List<NodeID>> nodeIDsSupplier;
    /**
     * One shared instance is referenced by the list model and by each selection field. For that
     * reason refreshSelectionField refills it in place and never replaces it.
     */
    private final List<NodeID> availableNodeIDs = new ArrayList<>();
    private final LNHyperlink configureAppsLink = new LNHyperlink(UIText.DE("Apps konfigurieren"));
    private final ListEditor addableTypesEditor = new ListEditor();
    /**
     * Added in activate and removed in deactivate, so it is registered only while the tab is
     * active.
     */
    private final PropertyChangeListener propertyListener = event -> updateAppsLinkVisibility();
    /**
     * Assigned in initDPSection; shouldSetUsable and updateAppsLinkVisibility dereference it.
     */
    private DPSectionModel detailModel;

    public ObjectTypeConfigurationTab(Supplier<List<NodeID>> nodeIDsSupplier) {
        super(UIText.DE("Elemente"));
        this.nodeIDsSupplier = nodeIDsSupplier;
    }

    @Override
    public boolean shouldSetUsable(Usable c, boolean propertyUsability) {
        if (c == addableTypesEditor) {
            // The editor is usable only when both the property and the model flag allow it; the
            // cast unboxes, so the flag must be present as a Boolean.
            return propertyUsability && (boolean) detailModel.getValue("isChildConfigEditable");
        }
        return propertyUsability;
    }

    @Override
    protected void initDPSection(DPSection section) {
        this.detailModel = section.getDPSectionModel();
        // Runs before the list model is created, so availableNodeIDs is already filled when the
        // model receives it.
        refreshSelectionField();
        addableTypesEditor.setModel(new AddableNodeListModel(detailModel, "addableNodeIDs", nodeCellFormat, availableNodeIDs));
        configureAppsLink.addActionListener(e -> {
            // The dialog gets the program types followed by the accepted blueprints of the current
            // config. A confirmed result replaces "blueprintConfig", and a cancel leaves it
            // unchanged. The link is visible only when updateAppsLinkVisibility has ensured the
            // config is non-null.
            ProgramTypeAddableChildDetailsContainer container = detailModel.get("blueprintConfig");
            List<ProgramType> programTypes = container.getProgramTypes();
            List<com.calnolio.identifiable.shared.datamodel.IdentifiableView> acceptedBlueprints = container.getAcceptedBlueprints();
            List<Object> list = new ArrayList<>();
            list.addAll(programTypes);
            list.addAll(acceptedBlueprints);
            ComplexDataResult result = AppSetupDetailsDialogCreator.showDialog(section.getDetailPanelContext(), UIText.DE("Apps konfigurieren"), Mode.WRITE, list);
            if (!result.wasDialogCanceled()) {
                detailModel.set("blueprintConfig", result.getResult());
            }
        });
    }

    @Override
    protected void activate() {
        // Reloads the supplier on every activation and installs a new selection field as the cell
        // editor.
        refreshSelectionField();
        // NodeIDs are shown by translated type name and by their meta-info symbol. Other
        // SymbolOwners use their own symbol, and anything else gets Symbol.NIL and is shown
        // through toString.
        DefaultLNCellContentFormatter contentFormatter = new DefaultLNCellContentFormatter() {

            @Override
            public String toString(Object object) {
                if (object instanceof NodeID) {
                    return NodeMetaInfo.getNodeMetaInfo((NodeID) object).getTypeName().translateToName().stringValue();
                }
                else {
                    return object.toString();
                }
            }

            @Override
            @NotNull
            public Symbol getSymbol(Object object) {
                if (object instanceof NodeID) {
                    return NodeMetaInfo.getNodeMetaInfo((NodeID) object).getSymbol();
                }
                else if (object instanceof SymbolOwner) {
                    return ((SymbolOwner) object).getSymbol();
                }
                else {
                    return Symbol.NIL;
                }
            }

        };
        nodeCellFormat.setCellContentFormatter(contentFormatter);
        selectionCellFormat.setCellContentFormatter(contentFormatter);
        // Paired with the removal in deactivate, so each activation leaves exactly one
        // registration in place.
        detailModel.getPropertyChangeFacade().addPropertyChangeListener("addableNodeIDs", propertyListener);
        // Called once right away, so the link and blueprintConfig match the current list before
        // any change event arrives.
        updateAppsLinkVisibility();
    }

    @Override
    protected void deactivate() {
        detailModel.getPropertyChangeFacade().removePropertyChangeListener("addableNodeIDs", propertyListener);
    }

    @Override
    protected void initUI() {
        VerticalFormFlowLayout layout = VerticalFormFlowLayout.createDefault(this);
        layout.addRow(LNLabel.createCaption(UIText.DE("Folgende Elemente können erzeugt werden:")));
        layout.addCrunchableRow(addableTypesEditor, 100);
        layout.addRow(configureAppsLink);
    }

    private void updateAppsLinkVisibility() {
        // For example, [APP_NODE, X] shows the link and creates a default config if none exists.
        // [X] or an empty list hides the link and sets blueprintConfig to null.
        List<NodeID> addableNodeIDs = detailModel.get("addableNodeIDs");
        boolean showConfigureApps =
            addableNodeIDs
            .stream()
            .anyMatch(Predicate.isEqual(NodeIDs.APP_NODE).or(Predicate.isEqual(NodeIDs.ASSISTANT)));
        configureAppsLink.setVisible(showConfigureApps);
        if (!showConfigureApps) {
            detailModel.set("blueprintConfig", null);
        }
        else if (detailModel.get("blueprintConfig") == null) {
            // The default allows program types APP and SCRIPT with no accepted blueprints; an
            // existing non-null config is kept as is.
            detailModel.set("blueprintConfig", new ProgramTypeAddableChildDetailsContainer(List.of(ProgramType.APP, ProgramType.SCRIPT), (Collections.emptyList())));
        }
    }

    /**
     * Returns a new list ordered by translated type name; the input list is not reordered.
     */
    private List<NodeID> sortByTypeName(List<NodeID> list) {
        return list.stream().sorted(Comparator.comparing(
                nodeID -> NodeMetaInfo.getNodeMetaInfo(nodeID).getTypeName().translateToName())).collect(Collectors.toList());
    }

    private void refreshSelectionField() {
        availableNodeIDs.clear();
        availableNodeIDs.addAll(sortByTypeName(nodeIDsSupplier.get()));
        // A new field is built each time so that its tree reflects the refreshed list.
        ObjectTypeSelectionField selectionField = new ObjectTypeSelectionField(selectionCellFormat);
        selectionField.initSelectionField(availableNodeIDs);
        nodeCellFormat.setCellEditor(selectionField);
    }

    /**
     * Single-column list model that reads and writes the list stored under modelKey in the panel
     * model.
     */
    private static class AddableNodeListModel extends SimplePanelModelListEditorModel<NodeID> {

        private final List<NodeID> acceptedNodeIDs;

        AddableNodeListModel(PanelModel model, String modelKey, LNCellFormat cellFormat, List<NodeID> acceptedNodeIDs) {
            super(model, modelKey, UIText.DE("Objekttyp"), cellFormat, new LNTableCellType("objectTypeName"));
            this.acceptedNodeIDs = acceptedNodeIDs;
        }

        @Override
        public boolean isMasterColumnValueInsertable(Object masterColumnValue) {
            // For example, with accepted [A, B] and current [A], B can be inserted, but A
            // (duplicate) and C (not offered) cannot.
            return
                masterColumnValue instanceof NodeID &&
                acceptedNodeIDs.contains(masterColumnValue) &&
                !getList().contains(masterColumnValue);
        }

        @Override
        public int getColumnCount() {
            return 1;
        }
    }

    /**
     * Shared root of every selection tree. The validator rejects it, and the format model gives it
     * no cell format.
     */
    private static final FormatableNode allTypesNode = new FormatableNode() {
        @Override
        public int getRowFormatID() {
            return Resources.FORMAT_FOLDER_4_STANDARD_BOLD;
        }

        @Override
        @NotNull
        public Symbol getSymbol() {
            return Symbol.FOLDER_ROOT_16;
        }

        @Override
        public String toString() {
            return DisplayDataFormatContextManager.toDisplayString(UIText.DE("Alle Objekttypen"));
        }
    };

    private static final class ObjectTypeSelectionField extends SimpleTreeSelectionField {

        ObjectTypeSelectionField(LNCellFormat cellFormat) {
            super(new ObjectTypeSelectionValidator(), allTypesNode, true, new ObjectTypeFormatModel(cellFormat));

            // The popup size is remembered in the user view configuration under this key.
            setPopupSizeController(new UserViewConfigSelectionFieldPopupSizeController("selectionFieldPopupSizeObjectTypes", getUIScaleContext()));

            // show the type name of a selected node ID
            addDisplayValueExtractor(object -> {
                // Any other last path component, such as the root node, falls back to toString,
                // and a null value stays null.
                if (object instanceof TreeSelectionFieldTreePath) {
                    Object userObject = ((TreeSelectionFieldTreePath) object).getTreePath().getLastPathComponent();
                    if (userObject instanceof NodeID) {
                        return NodeMetaInfo.getNodeMetaInfo((NodeID) userObject).getTypeName();
                    }
                    else {
                        return userObject == null ? null : userObject.toString();
                    }
                }
                else {
                    return object == null ? null : object.toString();
                }
            });
        }

        @Override
        public void commitEditing() {
            // With no value chosen, the edit is aborted instead of committed, so no empty entry
            // reaches the list.
            if (getCellEditorValue() == null) {
                abortEditing();
            }
            else {
                super.commitEditing();
            }
        }
    }

    /**
     * {@link NodeFormatModel} which returns no format for the root folder.
     */
    private static final class ObjectTypeFormatModel extends NodeFormatModel {

        private final LNCellFormat format;

        private ObjectTypeFormatModel(LNCellFormat format) {
            this.format = format;
        }

        @Override
        public LNCellFormat getCellFormat(
            Object value,
            int column,
            boolean selected
        ) {
            // Only the root gets null; every NodeID row uses the shared format.
            return (value == allTypesNode ? null : this.format);
        }
    }

    private static final class ObjectTypeSelectionValidator implements SelectionFieldValidator {

        @Override
        public void checkSelection(Object dataTreeNode) throws SelectionException {
            try {
                // Choosing the root raises an error asking for an object type. The catch rethrows
                // the very same instance, because toSelectionException returns its argument. Any
                // other node passes.
                if (dataTreeNode == allTypesNode) {
                    throw new SelectionException(UIText.DE("Bitte wählen Sie einen Objekttyp aus!"));
                }
            }
            catch (SelectionException ex) {
                throw toSelectionException(ex);
            }
        }

        private static SelectionException toSelectionException(SelectionException ex) {
            return ex;
        }
    }
}
