/*
 * A folder node section that, after the inherited setup, gives its report viewer a
 * WarningCellSimpleTableReportCellHandler for cell editing.
 */
package com.calnolio.sarah.client.tree;

import com.calnolio.sarah.client.misc.WarningCellSimpleTableReportCellHandler;

public class TaskableFolderNodeDPSection extends FolderNodeDPSection {

    @Override
    public void initDPSection() {
        super.initDPSection();

        reportViewer.setCellEditorHandler(new WarningCellSimpleTableReportCellHandler());
    }
}
