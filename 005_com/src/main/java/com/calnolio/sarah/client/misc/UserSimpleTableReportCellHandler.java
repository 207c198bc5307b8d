/*
 * Report cell handler that shows a read-only checkbox in cells whose row type and column type are
 * both "checked", and blanks DateTime values that are NIL. enhanceFormat sets each cell's renderer
 * and formatter, and getCellType marks those same cells as boolean; every other cell gets a null
 * renderer and a null type.
 */
package com.calnolio.sarah.client.misc;

import com.calnolio.lisa.report.AbstractSimpleTableReportCellHandler;
import com.calnolio.lisa.widgets.button.LNCheckBox;
import com.calnolio.lisa.widgets.table.DefaultLNCellContentFormatter;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellRenderer;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import ln.base_data.time.point.DateTime;
import ln.base_util.Util;

/**
 * Enhances the SimpleTableReport to support the usage of Checkboxes.
 */
public class UserSimpleTableReportCellHandler extends AbstractSimpleTableReportCellHandler {

    /**
     * A single checkbox renders every matching cell; the constructor makes it unusable, so it only
     * displays values.
     */
    private final LNCheckBox checkBox = new LNCheckBox();

    public UserSimpleTableReportCellHandler() {
        checkBox.setUsable(false);
    }

    @Override
    public void enhanceFormat(int row, int column, LNCellFormat cellFormat, Object rowType, Object colType) {
        LNCellRenderer renderer = resolveRenderer(rowType, colType);
        cellFormat.setCellRenderer(renderer);
        // A fresh formatter is set on each call: a NIL DateTime becomes null instead of text, and
        // every other value uses the default conversion.
        cellFormat.setCellContentFormatter(new DefaultLNCellContentFormatter() {
            @Override
            public String toString(Object obj) {
                return obj instanceof DateTime && ((DateTime) obj).isNIL() ? null : super.toString(obj);
            }
        });
    }

    @Override
    public LNTableCellType getCellType(Object rowType, Object colType) {
        if (Util.equals(colType, "checked") && Util.equals(rowType, "checked")) {
            return LNTableCellType.BOOLEAN_CELL_TYPE;
        }
        return null;
    }

    private LNCellRenderer resolveRenderer(Object rowType, Object colType) {
        // Both types must equal "checked" for the checkbox renderer, matching getCellType; any
        // other cell gets null.
        if (Util.equals(colType, "checked")) {
            if (Util.equals(rowType, "checked")) return checkBox.getCellRenderer();
        }
        return null;
    }
}
