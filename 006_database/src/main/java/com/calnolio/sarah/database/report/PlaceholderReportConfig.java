/*
 * Report configuration for the Placeholder report type that holds no settings of its own. It
 * stores only its node, keeps no panel data, cannot build a report, and reports the Placeholder
 * meta info ID with no permission requirements.
 */
package com.calnolio.sarah.database.report;

import com.calnolio.sarah.server.report.ReportBuilder;
import com.calnolio.sarah.server.report.ReportExecutor;
import com.calnolio.sarah.shared.container.report.ReportMetaInfo;
import com.calnolio.sarah.shared.misc.DPSectionJavaClassNameInfo;
import com.calnolio.sarah.shared.misc.NodePermissionContainer;

import java.util.Map;

import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.xml.LNElement;

public class PlaceholderReportConfig
    extends AbstractReportConfig
    implements DefaultObjectGraphMember
{

    /**
     * Names the single client data-panel section class returned by getDPSectionJavaClassNames.
     */
    private static String[] dpSectionClassNames = new String[] {"com.calnolio.sarah.client.report.PlaceHolderReportDPSection"};
    private static int placeholderIndex = 0;

    /** Constructor */
    public PlaceholderReportConfig(final ReportNode node) {
        super(node);
    }

    /** Constructor */
    public PlaceholderReportConfig(final LNElement configXML, final ReportNode node) {
        // Nothing is read from the XML element; only the node is stored.
        super(node);
    }

    @Override
    protected void doSetPanelData(final Map<String, Object> panelData) {
    }

    @Override
    public ReportBuilder createReportBuilder(final ReportExecutor ignored) {
        // Any attempt to build a report from this configuration throws
        // UnsupportedOperationException.
        throw new UnsupportedOperationException("snh");
    }

    @Override
    public DPSectionJavaClassNameInfo getDPSectionJavaClassNames() {
        return DPSectionJavaClassNameInfo.create(dpSectionClassNames);
    }

    @Override
    public void fillPanelData(final Map<String, Object> panelData) {
    }

    @Override
    public LNElement getLNXMLElement(final String elementName) {
        // Exported as an empty element under the requested name, which matches the XML constructor
        // that reads nothing.
        return new LNElement(elementName, true);
    }

    @Override
    public ReportConfig createCopy(final ReportNode node) {
        // With no settings to carry over, a copy needs only the new node.
        return new PlaceholderReportConfig(node);
    }

    @Override
    public int getReportMetaInfoID() {
        return ReportMetaInfo.Placeholder.getID();
    }

    @Override
    public NodePermissionContainer getNodePermissionContainer() {
        // All three flags are false, and no financial-area read access is required.
        return new NodePermissionContainer(false, false, false, NodePermissionContainer.NeededFinancialAreaReadAccess.NONE);
    }

    public PlaceholderReportConfig(final LogConstructorElement constructorLog) {
        super(constructorLog);
    }

    public PlaceholderReportConfig(final InstanceConstructorElement constructorLog) {
        super(constructorLog);
    }
}
