/*
 * Keeps one persistent map from each licensable file node to the list of its licensed-copy
 * records. Records are added when a licensed copy is made and dropped when the node is killed.
 * They can be turned into a three-column report, or exported to and imported from an XML file that
 * carries a version ID. Lists are created on first use through computeIfAbsent, in both
 * licensedNodeCreated and importXML.
 */
package com.calnolio.sarah.database.model.license;

import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.sarah.database.model.util.PersistentMapHolder;
import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.sarah.server.model.xml.XMLFileReader;
import com.calnolio.sarah.server.model.xml.XMLFileWriter;
import com.calnolio.user.database.model.UserModel;

import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.imdb.Persistent;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.persistent.collections.PersistentArrayList;
import ln.imdb.persistent.collections.PersistentList;
import ln.imdb.persistent.maps.PersistentMap;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Records, per licensable file node, which licensed copies of it were created: for which license, by
 * whom and when. Field index 0 is the map from node to its records.
 */
@Persistent
public class LicensableNodeManager extends PersistentMapHolder<LicensableDOMFileNode, PersistentList<LicensableNodeInformation>> {

    /**
     * Written by exportXML. importXML accepts only an exactly equal version ID.
     */
    private static final String VERSION_ID = "1.0";


    public LicensableNodeManager() {
        // "informationByNode" is passed as the name for the map held by PersistentMapHolder. The
        // persistence constructors pass the same name.
        super("informationByNode");
    }

    /**
     * Records a licensed copy of the node, made by the current user, for each license.
     */
    public void licensedNodeCreated(@NotNull LicensableDOMFileNode node, @NotNull List<? extends LicenseNode> licenses) {
        // The list is created even when licenses is empty, so the node then has an entry with no
        // records.
        PersistentList<LicensableNodeInformation> infos = map.computeIfAbsent(node, n -> new PersistentArrayList<>());
        for (LicenseNode license : licenses) {
            // Each license gets its own record, all made for the user who is current at the time
            // of the call.
            infos.add(new LicensableNodeInformation(UserModel.currentUser(), license));
        }
    }

    public void licensableDomNodeKilled(@NotNull LicensableDOMFileNode node) {
        // All records of the node are removed. A later report for it shows only the column
        // headers.
        map.remove(node);
    }

    /**
     * One row per licensed copy: license, user and time.
     */
    public SimpleTableReport createReportFor(@NotNull LicensableDOMFileNode node) {
        SimpleTableReport report = new SimpleTableReport();
        report.addColumn(SimpleTableReport.LEFT, new Data<?>[] {UIText.DE("Lizenz")}, true);
        report.addColumn(SimpleTableReport.LEFT, new Data<?>[] {UIText.DE("Benutzer")}, true);
        report.addColumn(SimpleTableReport.LEFT, new Data<?>[] {UIText.DE("Zeitpunkt")}, true);
        // Null means the node was never recorded or was killed. The report then has headers and no
        // rows.
        PersistentList<LicensableNodeInformation> infos = map.get(node);
        if (infos != null) {
            for (LicensableNodeInformation info : infos) {
                // The license cell shows the license ID and passes the license reference as its
                // third argument.
                report.addRow()
                        .addValue(info.getLicenseID(), null, info.getLicenseReference())
                        .addValue(info.getUserView().getNameData())
                        .addValue(info.getTimeStamp());
            }
        }
        return report;
    }

    /**
     * The report of {@link #createReportFor} under the given title.
     */
    public SimpleTableReport createDetailReportFor(@NotNull LicensableDOMFileNode node, String reportTitle) {
        SimpleTableReport report = createReportFor(node);
        // The title is converted with Text.valueOf and cast to Data for setHeadLine.
        report.setHeadLine((Data) Text.valueOf(reportTitle));
        return report;
    }

    public void exportXML(XMLFileWriter writer) {
        writer.setVersionID(VERSION_ID);
        LNElement rootElement = writer.getRootElement();
        // Writes one LicensableNode element per map entry, keyed by the node's object ID, with one
        // child per record in list order.
        for (PersistentMap.Entry<LicensableDOMFileNode, PersistentList<LicensableNodeInformation>> entry : map.entrySet()) {
            LNElement nodeElement = new LNElement("LicensableNode");
            nodeElement.setAttribute("nodeOID", XMLUtil.toString(entry.getKey().getObjectID()));
            for (LicensableNodeInformation info : entry.getValue()) {
                nodeElement.addChild(info.getXMLElement("LicensableNodeInformation"));
            }
            rootElement.addChild(nodeElement);
        }
    }

    public void importXML(XMLFileReader reader) {
        // The version is checked before anything is read, so a mismatch imports nothing.
        if (!reader.getVersionID().equals(VERSION_ID)) {
            throw new IllegalArgumentException("unsupported versionID = " + reader.getVersionID());
        }
        for (LNElement nodeElement : reader.getRootElement().getChildren("LicensableNode")) {
            LicensableDOMFileNode node = (LicensableDOMFileNode) IdentifiableManager.current()
                    .getIdentifiableThrowRuntimeException(XMLUtil.getLong(nodeElement, "nodeOID"));
            // Imported records are appended to any existing list. Importing the same file twice
            // therefore doubles the records.
            PersistentList<LicensableNodeInformation> infos = map.computeIfAbsent(node, n -> new PersistentArrayList<>());
            for (LNElement infoElement : nodeElement.getChildren("LicensableNodeInformation")) {
                infos.add(new LicensableNodeInformation(infoElement));
            }
        }
    }

    public LicensableNodeManager(LogConstructorElement element) {
        super("informationByNode", element);
    }

    public LicensableNodeManager(InstanceConstructorElement element) {
        super("informationByNode", element);
    }
}
