package com.calnolio.sarah.server.modelaccess;

import static org.junit.jupiter.api.Assertions.assertTrue;

import ln.base_data.locale.DisplayDataFormatContextManager;

import org.junit.jupiter.api.Test;

/**
 * The detailed report of a backup or restore lists each span of a category on a line of its own.
 */
class BackupRestoreLoggerDetailsTest {

    @Test
    void measuredSpansAppearInTheDetailedReport() {
        BackupRestoreLogger logger = new BackupRestoreLogger("Restoring TEST", false);
        logger.log("TEST", 265);
        String report = DisplayDataFormatContextManager.toDisplayString(logger.generateMessage(false));
        assertTrue(report.matches("(?s)Restoring TEST \\(0[.,]265 s\\).*TEST +took +0[.,]265 s.*"), report);
    }
}
