/*
 * Lets an administrator view the server's JVM parameters as a two-column name/value table, edit
 * them, and store the result on the server. doExecute loads the current parameters through
 * MemoryPlainServlet and hands them to ParameterDialog, which wraps them in a ParameterListModel
 * shown by a ListEditor. Unless the dialog was canceled, the edited map is sent back through the
 * same servlet for saving. A ServerAccessException from loading or from saving ends in one error
 * message.
 */
package com.calnolio.sarah.admin;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.listeditor.AbstractListEditorModel;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;
import com.calnolio.program.JdkParameter;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.useraction.ClientUserAction;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.plain.admin.MemoryPlainServlet;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.OKCancelDialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;
import ln.ui_x.dialog.result.GenericResult;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EditServerVMOptionsUserAction extends ClientUserAction {

    public EditServerVMOptionsUserAction(UIContext context) {
        super(context, UIText.DE("Server-VM-Options editieren..."), Symbol.NOTE_16);
    }

    @Override
    protected void doExecute(ActionEvent ae) {
        // If loading fails, control jumps straight to the outer catch, so the dialog never opens
        // and nothing is sent back.
        try {
            MemoryPlainServlet memoryServlet = ServletAccess.get(MemoryPlainServlet.class);
            // Retrieve current JVM command line parameters
            Map<String, String> params = memoryServlet.executeLoadServerParams();

            // Open parameter editor dialog
            GenericResult<Map<String, String>> result =
                ParameterDialog.show(getUIContext(), params);

            try {
                // The result always carries the model's map, even after Cancel, so this check is
                // the only thing that keeps a canceled edit from being saved.
                if (!result.wasDialogCanceled()) {
                    // Save new/changed parameters to file
                    ServletAccess.get(MemoryPlainServlet.class).executeUpdateServerParamsFile(result.getResult());

                    LNOptionPane.showInformationMessage(getUIContext().getUiContainer(),
                        Text.valueOf("Server VM Options"),
                        UIText.DE("Server VM Options wurden gespeichert."));
                }
            }
            catch (ServerAccessException e) {
                // passOn hands back the same instance, so a save failure reaches the outer catch
                // and is shown in the same way as a load failure.
                throw passOn(e);
            }
        }
        catch (ServerAccessException e) {
            ServerAccessUIUtil.showErrorMessage(getUIContext(), e);
        }
    }

    /**
     * Builds the form that holds the list editor and keeps the model, so that show can read the
     * edited rows after the dialog closes.
     */
    private static final class ParameterDialog {
        private final FormPanel formPanel;
        private final ParameterListModel model;

        static GenericResult<Map<String, String>> show(UIContext context, Map<String, String> map) {
            ParameterDialog dialog = new ParameterDialog(map);
            XOKCancelDialog d = DialogBuilder.forOKCancel(context)
                .owner(context)
                .content(dialog.formPanel)
                .title(Text.valueOf("Server VM-Options"))
                .create();
            d.show();
            // The map is built after show returns, whether the user pressed OK or Cancel; the
            // caller uses wasDialogCanceled to decide whether the map counts.
            return new GenericResult<>(d.isCanceled(), dialog.model.toParameterMap());
        }

        private ParameterDialog(Map<String, String> map) {
            this.formPanel = new FormPanel(true);
            this.model = new ParameterListModel(map);
            ListEditor editor = new ListEditor(model);
            // The editor sits in the single cell and fills it in both directions. Marking column 0
            // and row 0 as fill lets it grow with the dialog.
            formPanel.add(0, 0, editor, FormAlignment.BOTH_FILL);
            formPanel.addColToFillIfSpaceAvailable(0);
            formPanel.addRowToFillIfSpaceAvailable(0);
        }
    }

    /**
     * Backs the editor with a mutable list of JdkParameter rows, with the name in column 0 and the
     * value in column 1. Each edit replaces the whole row with a new JdkParameter and fires a
     * model change so the editor redraws.
     */
    private static final class ParameterListModel extends AbstractListEditorModel<JdkParameter> {
        private final LNCellFormat cellFormat;
        private final List<JdkParameter> parameters;

        private ParameterListModel(Map<String, String> map) {
            super(0, 2, LNTableCellType.STRING_CELL_TYPE);
            cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
            // Rows start in the map's iteration order. An ArrayList is needed because insertRow
            // and setValue change this list in place.
            parameters = map.entrySet().stream()
                .map(entry -> JdkParameter.of(entry.getKey(), entry.getValue()))
                .collect(Collectors.toCollection(ArrayList::new));
            // The one shared format gives every cell a StringField editor, so names and values are
            // both edited as plain text.
            cellFormat.setCellEditor(new StringField());
        }

        @Override
        protected List<JdkParameter> getList() {
            return parameters;
        }

        @Override
        public void insertRow(int index, Object userObj) {
            // A new row takes its name from userObj, or an empty name when userObj is null, and
            // has no value yet; toParameterMap later turns that missing value into an empty
            // string.
            parameters.add(index, JdkParameter.of(userObj == null ? "" : userObj.toString(), null));
            fireModelChanged();
        }

        @Override
        public Object getValue(int row, int col) {
            JdkParameter param = getList().get(row);
            if (col == 0) {
                return param.name;
            }
            else {
                // Any column other than 0 is read as the value column.
                return param.value;
            }
        }

        @Override
        public void setValue(int row, int col, @Nullable Object value) {
            JdkParameter p = parameters.get(row);
            JdkParameter newParam;
            if (col == 0) {
                // A cleared cell becomes an empty string rather than null. The other half of the
                // pair is copied over from the old row.
                newParam = JdkParameter.of(value == null ? "" : value.toString(), p.value);
            }
            else {
                newParam = JdkParameter.of(p.name, value == null ? "" : value.toString());
            }
            parameters.set(row, newParam);
            fireModelChanged();
        }

        @Override
        public LNCellFormat getCellFormat(int row, int col) {
            return cellFormat;
        }

        @Override
        public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
            // The empty row used to enter a new entry gets the same string editor as the filled
            // rows.
            return cellFormat;
        }

        @NotNull
        @Override
        public Data getColumnLabel(int col, int row) {
            if (col == 0) {
                return UIText.DE("Name");
            }
            else {
                return UIText.DE("Wert");
            }
        }

        /**
         * Keeps row order, and a row without a value gets an empty value. A repeated name keeps its
         * first position but takes the later value: rows Xmx=2g then Xmx=4g give one entry,
         * Xmx=4g.
         */
        private Map<String, String> toParameterMap() {
            return parameters.stream()
                       .collect(Collectors.toMap(
                           p -> p.name, p -> Objects.requireNonNullElse(p.value, ""), (s1, s2) -> s2, LinkedHashMap::new));
        }
    }

    /**
     * Returns its argument unchanged, so it can be used after throw to rethrow the caught
     * exception as an expression.
     */
    private static ServerAccessException passOn(ServerAccessException e) {
        return e;
    }
}
