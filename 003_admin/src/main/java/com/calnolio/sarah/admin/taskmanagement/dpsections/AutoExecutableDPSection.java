/*
 * Adds a configuration tab to a job detail panel section. In that tab the user picks a connection
 * from the task-management DOM tree and edits a list of OID/description entries, above a note that
 * names the server's log directory. The constructor inserts the tab first only in detail-panel
 * mode. The tab fills its form panel and then hands it to initConfigurationTab. The list editor
 * model reads and writes the containers held in the panel model list under "configContainer" and
 * fires a model change after every insert or edit. The log directory is fetched from the server
 * once, while the layout is built.
 */
package com.calnolio.sarah.admin.taskmanagement.dpsections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.taskmanagement.elements.ConnectionElement;
import com.calnolio.common.dom.taskmanagement.elements.ConnectionRootElement;
import com.calnolio.common.dom.taskmanagement.elements.ExecuteObjectsJobElement;
import com.calnolio.common.dom.taskmanagement.elements.TaskManagement;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.util.NaturalFormattedNumber;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.MultiLineLabel;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;
import com.calnolio.lisa.widgets.field.NaturalFormattedNumberField;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.AbstractPanelModelListEditorModel;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.plain.admin.TaskManagementPlainServlet;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

/**
 * Special detail panel section that provides a configuration for executing auto-tasks
 */
public class AutoExecutableDPSection extends AbstractJobElementDPSection {

    /**
     * Constructor delegating to the superclass
     *
     * @param caption        Caption for editable fields
     * @param uiContext      UI context
     * @param model          Section model
     * @param helpID         Help ID
     * @param mode           Mode
     * @param customDPConfig Optional detail panel configuration
     */
    public AutoExecutableDPSection(@NotNull Data caption,
                                   DOMUIContext uiContext,
                                   DOMDPSectionModel model,
                                   HelpID helpID,
                                   DOMGUIController.Mode mode,
                                   DOMGUIController.Options... customDPConfig) {
        super(uiContext, model, helpID, mode, customDPConfig);
        // Only detail-panel mode gets this tab; index 0 places it before the tabs the superclass
        // already added.
        if (mode.isDPSection()) {
            insertTab(0, new AutoExecutableConfigurationTab(caption));
        }
    }

    /**
     * Configuration tab for auto-executable jobs
     */
    private class AutoExecutableConfigurationTab extends AbstractJobConfigurationTab {

        /**
         * Job configuration panel
         */
        private final InnerFormPanel configPanel = new InnerFormPanel();

        /**
         * Description label
         */
        private MultiLineLabel descriptionLabel;

        /**
         * Constructor
         *
         * @param caption Caption for the list editor
         */
        private AutoExecutableConfigurationTab(@NotNull Data caption) {
            // configPanel is filled by buildLayout before it is passed to initConfigurationTab, so
            // the tab receives a complete form.
            buildLayout(caption);
            initConfigurationTab(configPanel);
        }

        /**
         * Build layout
         *
         * @param caption Caption for the list editor
         */
        private void buildLayout(@NotNull Data caption) {
            final FormLayout layout = FormLayout.createEmbeddedDefault(configPanel);
            // The cast requires the current DOM root to be a TaskManagement; any other root type
            // fails here with a ClassCastException while the tab is being built.
            final TaskManagement dom = (TaskManagement) AutoExecutableDPSection.this.getUiContext().getCurrentDOMSection().getCurrentDOMRoot();
            final ConnectionRootElement connRootElement = dom.getConnectionRootElement();
            // The field is bound to the model key "connection", and its selectable tree is rooted
            // only at the connection root element.
            final DOMTreeSelectionField connectionSelectionField = new DOMTreeSelectionField(AutoExecutableDPSection.this.getDPSectionModel(), "connection", new DOMTreeSelectionField.AbstractValidator() {
                @Override
                public void validateSelection(TreeSelectionFieldTreePath path) throws SelectionException {
                    // Only a ConnectionElement is accepted as the final path component; choosing
                    // the root itself or any other node raises a SelectionException carrying a
                    // German prompt.
                    final Object lastSelectedPathComponent = path.getTreePath().getLastPathComponent();
                    if (!(lastSelectedPathComponent instanceof ConnectionElement)) {
                        throw new SelectionException(UIText.DE("Bitte wählen Sie eine Verbindung."));
                    }
                }
            }, new AbstractDOMNode[]{connRootElement});
            // The list editor edits the model list stored under "configContainer", one
            // AutoExecutableConfigContainer per row.
            final AutoExecutableConfigListEditorModel listEditorModel = new AutoExecutableConfigListEditorModel(AutoExecutableDPSection.this.getDPSectionModel(), "configContainer");
            final ListEditor listEditor = new ListEditor(listEditorModel);

            // getLogDirectory makes a synchronous server call while the layout is built; if that
            // call fails, an empty string is inserted for %1.
            descriptionLabel = new MultiLineLabel(UIText.textDE("Dieser Job startet den CalnoLio.AutoTaskClient. Die Ausführung wird in einer separaten Protokolldatei in dem Verzeichnis '%1' protokolliert.")
                    .param("%1", Text.valueOf(getLogDirectory())).build());

            // Grid rows: row 0 holds the connection caption and field, row 1 the list caption
            // (top-left aligned) and editor, and row 2 the description spanning both columns.
            layout.add(0, 0, LNLabel.createCaption(UIText.DE("Verbindung:")));
            layout.add(1, 0, connectionSelectionField);

            layout.add(0, 1, LNLabel.createCaption(caption), FormAlignment.NORTHWEST);
            layout.add(1, 1, listEditor);

            layout.add(0, 2, 2, 1, descriptionLabel, FormAlignment.HORIZONTAL_FILL);

            // correct column size
            layout.addColumnToFillIfSpaceAvailable(1);
            layout.setColumnToCrunchIfNecessary(1, 50);
        }

        /**
         * Returns the server's log directory, or an empty string after showing an error dialog
         * when the server call throws ServerAccessException.
         */
        private String getLogDirectory() {
            String logDir = "";
            try {

                logDir = ServletAccess.get(TaskManagementPlainServlet.class).executeRetrievingLogDir();
            } catch (ServerAccessException e) {
                ServerAccessUIUtil.showErrorMessage(AutoExecutableDPSection.this.getUiContext(), e);
            }
            return logDir;
        }
    }

    /**
     * Listeditor model for auto tasks
     */
    private static class AutoExecutableConfigListEditorModel extends AbstractPanelModelListEditorModel<ExecuteObjectsJobElement.AutoExecutableConfigContainer> {
        /**
         * OID cell format
         */
        private final LNCellFormat oidCellFormat;
        /**
         * Description cell format
         */
        private final LNCellFormat descriptionCellFormat;


        /**
         * Contructor
         *
         * @param model   Panel model
         * @param listKey Model key
         */
        public AutoExecutableConfigListEditorModel(PanelModel model, String listKey) {
            // The column switches below handle index 0 (OID) and index 1 (description); any other
            // index throws IllegalArgumentException.
            super(model, 0, 2, LNTableCellType.FORMATTED_NUMBER_CELL_TYPE_TWO_DIGITS, listKey);
            // Each column gets its own format object so that the editors set in initCellEditors
            // stay per column.
            oidCellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
            descriptionCellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
            // This must run after both format fields are assigned, because initCellEditors
            // dereferences them.
            initCellEditors();
        }

        @Override
        public void insertRow(int i, Object o) {
            // The inserted master value arrives as a FormattedNumber and is narrowed to long by
            // truncation; for example, 12.7 becomes OID 12. The new container is placed at row i.
            ExecuteObjectsJobElement.AutoExecutableConfigContainer config = new ExecuteObjectsJobElement.AutoExecutableConfigContainer((long) ((FormattedNumber) o).doubleValue());
            getList().add(i, config);
            fireModelChanged();
        }

        @Override
        public boolean isMasterColumnValueInsertable(Object o) {
            // Insertion is refused only when the value's string form is empty; the value must be
            // non-null, since toString is called on it.
            return !o.toString().isEmpty();
        }

        @Override
        public Object getValue(int rowIndex, int columnIndex) {
            ExecuteObjectsJobElement.AutoExecutableConfigContainer container = getContainer(rowIndex);
            switch (columnIndex) {
                case 0:
                    // The stored long OID is wrapped back into a number object for the number cell
                    // editor.
                    return new NaturalFormattedNumber(container.getOID(),false);

                case 1:
                    return container.getDescription();

                default:
                    throw new IllegalArgumentException("snh: unknown column index " + columnIndex);
            }
        }

        @Override
        public void setValue(int rowIndex, int columnIndex, Object value) {
            ExecuteObjectsJobElement.AutoExecutableConfigContainer container = getContainer(rowIndex);
            switch (columnIndex) {
                case 0:
                    // Truncated to long in the same way as in insertRow, so 3.9 becomes OID 3.
                    long oid = (long) ((FormattedNumber) value).doubleValue();
                    container.setOID(oid);
                    fireModelChanged();
                    break;

                case 1:
                    // The description column uses a StringField editor, so its values are cast to
                    // String.
                    String description = (String) value;
                    container.setDescription(description);
                    fireModelChanged();
                    break;

                default:
                    throw new IllegalArgumentException("snh: unknown column index " + columnIndex);
            }
        }

        @Override
        public LNTableCellType getCellType(int rowIndex, int columnIndex) {
            switch (columnIndex) {
                case 0:
                    return LNTableCellType.FORMATTED_NUMBER_CELL_TYPE_TWO_DIGITS;
                case 1:
                    return LNTableCellType.STRING_CELL_TYPE;
                default:
                    throw new IllegalArgumentException("snh: unknown column index " + columnIndex);
            }
        }

        @Override
        public LNCellFormat getCellFormat(int rowIndex, int columnIndex) {
            switch (columnIndex) {
                case 0:
                    return oidCellFormat;
                case 1:
                    return descriptionCellFormat;
                default:
                    throw new IllegalArgumentException("snh: unknown column index " + columnIndex);
            }
        }

        @Override
        public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
            // A new row is started in the OID column, so it uses the same number editor as
            // existing OID cells.
            return oidCellFormat;
        }

        @Override
        @NotNull
        public Data getColumnLabel(int columnIndex, int rowCount) {
            switch (columnIndex) {
                case 0:
                    return UIText.DE("OID");
                case 1:
                    return UIText.DE("Beschreibung");
                default:
                    throw new IllegalArgumentException("snh: unknown column index " + columnIndex);
            }
        }

        /**
         * Get container object for specific row index
         *
         * @param rowIndex Row index
         * @return AutoExecutableConfigContainer   auto task configuration container
         */
        private ExecuteObjectsJobElement.AutoExecutableConfigContainer getContainer(int rowIndex) {
            // Rows map one-to-one onto the model list, so a row index is a list index.
            return getList().get(rowIndex);
        }

        /**
         * Initializes cell editors
         */
        private void initCellEditors() {
            // Column 0 is edited with a natural-number field and column 1 with a plain string
            // field.
            oidCellFormat.setCellEditor(new NaturalFormattedNumberField());
            descriptionCellFormat.setCellEditor(new StringField());
        }
    }
}
