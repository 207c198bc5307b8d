/*
 * Base for report builders bound to one report node. It keeps the node's object ID for subclasses,
 * forwards generation to doGenerate, and offers a helper that translates an attributable's name
 * for the UI.
 */
package com.calnolio.sarah.database.report;

import com.calnolio.lisa.locale.ModelLocaleManager;
import com.calnolio.lisa.locale.UILocaleManager;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;
import com.calnolio.sarah.database.model.attribute.Attributable;
import com.calnolio.sarah.server.report.ReportBuilder;
import com.calnolio.sarah.shared.container.report.ReportAdditionalParams;
import com.calnolio.sarah.shared.container.report.ReportResultContainer;

import ln.base_data.text.NameData;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractModelAccessReportBuilder implements ReportBuilder
{
    private final long reportNodeOID;

    public AbstractModelAccessReportBuilder(final long reportNodeOID) {
        this.reportNodeOID = reportNodeOID;
    }

    public ReportResultContainer generate(final ProcessLogger processLogger, final ReportAdditionalParams reportAdditionalParams) throws UserAbortedException {
        // The process logger is not passed on, so subclasses see only the additional parameters.
        return doGenerate(reportAdditionalParams);
    }

    protected abstract ReportResultContainer doGenerate(final ReportAdditionalParams reportAdditionalParams);

    protected long getReportNodeOID() {
        return this.reportNodeOID;
    }

    @NotNull
    protected static NameData translate(final Attributable attributable) {
        // The translation is keyed by the object ID and the stored name data, and uses the UI
        // locale's translation service.
        return ModelLocaleManager.getInstance().translate(attributable.getObjectID(), attributable.getNameData(), UILocaleManager.getTranslationService());
    }
}
