/*
 * Bundles an export abort controller with another set of report parameters. Because it is itself a
 * ReportAdditionalParams, it can be passed where plain parameters are expected, and the inner set
 * stays reachable through getAdditionalParams.
 */
package com.calnolio.sarah.database.report;

import com.calnolio.sarah.server.model.export.ExportBuilder;
import com.calnolio.sarah.shared.container.report.ReportAdditionalParams;

public class ExportAdditionalParams implements ReportAdditionalParams {
        private final ExportBuilder.AbortController abortController;
        private final ReportAdditionalParams additionalParams;

        public ExportAdditionalParams(ExportBuilder.AbortController abortController, ReportAdditionalParams additionalParams) {
            this.abortController = abortController;
            this.additionalParams = additionalParams;
        }

        public ExportBuilder.AbortController getAbortController() {
            return abortController;
        }

        public ReportAdditionalParams getAdditionalParams() {
            return additionalParams;
        }
    }
