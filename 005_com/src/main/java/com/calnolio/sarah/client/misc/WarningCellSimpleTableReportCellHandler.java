/*
 * Report cell handler that paints cells red and bold when their column type is "redColumn" and
 * their row type is "redRow", and leaves the format of every other cell unchanged. getCellType
 * returns null for every cell, so it adds no special cell type.
 */
package com.calnolio.sarah.client.misc;

import com.calnolio.lisa.report.AbstractSimpleTableReportCellHandler;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNTableCellType;

/**
 * Enhances the SimpleTableReport to display Warnings with Red Color.
 */
public class WarningCellSimpleTableReportCellHandler extends AbstractSimpleTableReportCellHandler {

    @Override
    public void enhanceFormat(int row, int column, LNCellFormat cellFormat, Object rowType, Object colType) {
        // Both types must match; because the literals are on the left, null types simply fail the
        // check.
        if ("redColumn".equals(colType) && "redRow".equals(rowType)) {
            cellFormat.setForeground(LookAndFeel.COLOR_FOREGROUND_RED);
            cellFormat.setFont(LookAndFeel.FONT_STANDARD_BOLD);
        }
    }

    @Override
    public LNTableCellType getCellType(Object rowType, Object colType) {
        return null;
    }

}
