package com.calnolio.sarah.server.modelaccess;

import static org.junit.jupiter.api.Assertions.assertTrue;

import ln.base_data.locale.DisplayDataFormatContextManager;

import org.junit.jupiter.api.Test;

/**
 * The report of a backup or restore gives its spans, measured in milliseconds, in seconds.
 */
class BackupRestoreLoggerTest {

    @Test
    void spansInMillisecondsAreReportedInSeconds() {
        BackupRestoreLogger logger = new BackupRestoreLogger("Restoring TEST", false);
        logger.log("TEST", 265);
        String report = DisplayDataFormatContextManager.toDisplayString(logger.generateMessage(true));
        assertTrue(report.matches("(?s)Restoring TEST \\(0[.,]265 s\\).*TEST +took +0[.,]265 s, 1 x.*"), report);
    }
}
