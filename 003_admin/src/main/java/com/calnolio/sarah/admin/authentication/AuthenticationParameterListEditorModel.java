/*
 * Backs the two-column table that edits authentication parameters. Each row is an
 * AuthenticationParameterContainer in the list returned by getList(): column 0 shows its parameter
 * name and column 1 its value. insertRow and setValue change that list in place and then call
 * fireModelChanged so the table can refresh. getValue, setValue and getColumnLabel accept only
 * columns 0 and 1 and throw IllegalArgumentException for any other index.
 */
package com.calnolio.sarah.admin.authentication;

import com.calnolio.lisa.datawrapper.data.DataTypeCellFormatFactory;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.widgets.listeditor.AbstractPanelModelListEditorModel;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNTableCellType;
import com.calnolio.sarah.shared.misc.AuthenticationParameterContainer;

import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

/**
 * The list editor model to show the parameters.
 */
final class AuthenticationParameterListEditorModel extends AbstractPanelModelListEditorModel<AuthenticationParameterContainer> {

    /**
     * Creates a list editor model for authentication parameters.
     *
     * @param dpSectionModel the associated dp section model
     */
    AuthenticationParameterListEditorModel(PanelModel dpSectionModel) {
        // "parameterList" is the same key that JAASAuthenticationModelDelegate fills in loadData
        // and writes back in commitChanges, so this editor and that delegate work on one model
        // entry.
        super(dpSectionModel, 0, 2, LNTableCellType.STRING_CELL_TYPE, "parameterList", new String[0]);
    }

    public void insertRow(int row, Object type) {
        List<AuthenticationParameterContainer> list = getList();
        // The type argument becomes the parameter name of the new row and must be a String, or the
        // cast throws ClassCastException. The row must lie between 0 and the list size, or
        // List.add throws IndexOutOfBoundsException.
        list.add(row, new AuthenticationParameterContainer((String) type));
        fireModelChanged();
    }

    @Override
    public Object getValue(int row, int col) {
        List<AuthenticationParameterContainer> list = getList();
        AuthenticationParameterContainer elem = list.get(row);
        switch (col) {
            case 0:
                return elem.getParameter();
            case 1:
                return elem.getValue();
            default:
                throw new IllegalArgumentException("invalid column index: " + col + "!");
        }
    }

    public void setValue(int row, int col, Object val) {
        List<AuthenticationParameterContainer> list = getList();
        AuthenticationParameterContainer elem = list.get(row);
        switch (col) {
            case 0:
                // The change is applied to the container already in the list, so the row keeps its
                // position and needs no reinsertion.
                elem.setParameter((String) val);
                break;
            case 1:
                elem.setValue((String) val);
                break;
            default:
                throw new IllegalArgumentException("invalid column index: " + col + "!");
        }
        fireModelChanged();
    }

    public LNCellFormat getCellFormat(int row, int col) {
        // Every cell gets a format from STRING_FORMAT_LEFT, whatever its row or column.
        return DataTypeCellFormatFactory.STRING_FORMAT_LEFT.cloneFormat();
    }

    public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
        return DataTypeCellFormatFactory.STRING_FORMAT_LEFT.cloneFormat();
    }

    @Override
    public @NotNull Data<?> getColumnLabel(int row, int column) {
        // Labels depend only on the column, so every row shows the same two headers.
        switch (column) {
            case 0:
                return UIText.DE("Parameter");
            case 1:
                return UIText.DE("Wert");
            default:
                throw new IllegalArgumentException("invalid column index: " + column + "!");
        }
    }
}
