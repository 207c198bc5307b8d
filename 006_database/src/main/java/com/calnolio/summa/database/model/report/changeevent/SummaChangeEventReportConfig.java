package com.calnolio.summa.database.model.report.changeevent;

import com.calnolio.sarah.database.report.ReportNode;
import com.calnolio.sarah.shared.container.report.ReportMetaInfo;

import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.xml.LNElement;

/**
 * Report config of the change protocol under FI basis (report 110), which takes the place of the
 * LN basis one (113); it reads the stored change events the same way.
 */
public class SummaChangeEventReportConfig extends ChangeEventReportConfig {

    public SummaChangeEventReportConfig(final ReportNode node) {
        super(node);
    }

    public SummaChangeEventReportConfig(final LNElement configXML, final ReportNode node) {
        super(configXML, node);
    }

    public SummaChangeEventReportConfig(final LogConstructorElement constructorLog) {
        super(constructorLog);
    }

    public SummaChangeEventReportConfig(final InstanceConstructorElement constructorLog) {
        super(constructorLog);
    }

    @Override
    protected ChangeEventReportConfig newConfig(final ReportNode node) {
        return new SummaChangeEventReportConfig(node);
    }

    @Override
    public int getReportMetaInfoID() {
        return ReportMetaInfo.SummaChangeEventReport.getID();
    }
}
