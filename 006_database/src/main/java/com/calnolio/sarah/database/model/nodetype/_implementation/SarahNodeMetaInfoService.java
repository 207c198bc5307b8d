/*
 * Registers the built-in node types of the "sarah" namespace: folders, tasks, reports, text
 * documents, files, URLs, links, descriptions, licenses of several generations, corporate design
 * elements and an app node. The constructor builds each DefaultNodeMetaInfo and adds it through
 * register, which keys it by its own node ID, so the cache's check that every key matches its
 * value's ID holds. Because the service is not database specific, the cache copies this map once
 * when it initializes and serves the entries from its own map afterwards.
 */
package com.calnolio.sarah.database.model.nodetype._implementation;

import com.calnolio.lisa.license.LicenseModule;
import com.calnolio.sarah.database.apps.YouniversalAppNode;
import com.calnolio.sarah.database.model.corporatedesign.elements.CorporateDesignApplicationFrame;
import com.calnolio.sarah.database.model.corporatedesign.elements.CorporateDesignFontResource;
import com.calnolio.sarah.database.model.corporatedesign.elements.CorporateDesignImageResource;
import com.calnolio.sarah.database.model.corporatedesign.elements.CorporateDesignPDFSettings;
import com.calnolio.sarah.database.model.license.legacy.LicenseNode;
import com.calnolio.sarah.database.model.license.legacy.LicenseNode10;
import com.calnolio.sarah.database.model.license.legacy.LicenseNode9_0;
import com.calnolio.sarah.database.model.license.legacy.LicenseNode9_1;
import com.calnolio.sarah.database.model.license.legacy.NewLicenseNode;
import com.calnolio.sarah.database.model.license.license11.License11Node;
import com.calnolio.sarah.database.model.nodetype.DefaultNodeMetaInfo;
import com.calnolio.sarah.database.model.nodetype.NodeMetaInfo;
import com.calnolio.sarah.database.model.nodetype.NodeMetaInfoService;
import com.calnolio.sarah.database.model.task.TaskNode;
import com.calnolio.sarah.database.model.task.TaskProjectFolder;
import com.calnolio.sarah.database.model.tree.DescriptionFileFolder;
import com.calnolio.sarah.database.model.tree.DescriptionNode;
import com.calnolio.sarah.database.model.tree.FileNode2;
import com.calnolio.sarah.database.model.tree.LinkNode;
import com.calnolio.sarah.database.model.tree.TaskableFolderNode;
import com.calnolio.sarah.database.model.tree.TextDocumentNode;
import com.calnolio.sarah.database.model.tree.UrlNode;
import com.calnolio.sarah.database.report.ReportNode;
import com.calnolio.sarah.shared.workspace.NodeIDs;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import ln.base_data.i18n.UIName;
import ln.base_data.other.Symbol;
import ln.modeling.node.NodeID;

public class SarahNodeMetaInfoService implements NodeMetaInfoService {

    /**
     * Filled only in the constructor; callers see it only through a read-only view.
     */
    private final Map<NodeID, NodeMetaInfo> nodeMetaInfos;

    public SarahNodeMetaInfoService() {
        nodeMetaInfos = new HashMap<>();
        // The three folder types share display name and symbol and differ only in node ID and node
        // class.
        register(new DefaultNodeMetaInfo(NodeIDs.TASKABLE_FOLDER, UIName.DE("Ordner"), Symbol.FOLDER_16, TaskableFolderNode::new, TaskableFolderNode::new, LicenseModule.LN_BASIS));
        register(new DefaultNodeMetaInfo(NodeIDs.DESCRIPTION_FOLDER, UIName.DE("Ordner"), Symbol.FOLDER_16, DescriptionFileFolder::new, DescriptionFileFolder::new, LicenseModule.LN_BASIS));
        register(new DefaultNodeMetaInfo(NodeIDs.TASK_PROJECT_FOLDER, UIName.DE("Ordner"), Symbol.FOLDER_16, TaskProjectFolder::new, TaskProjectFolder::new, LicenseModule.LN_BASIS));
        // A null default constructor means a report cannot be created empty, only decoded from an
        // element, so createNode() on its info throws IllegalStateException. The same holds for
        // file, link, the corporate design elements and the app node.
        register(new DefaultNodeMetaInfo(NodeIDs.REPORT, UIName.DE("Bericht"), Symbol.REPORT_16, null, ReportNode::new, LicenseModule.LN_BASIS));
        register(new DefaultNodeMetaInfo(NodeIDs.TEXT_DOCUMENT, UIName.DE("Textdokument"), Symbol.DOCUMENT_16, TextDocumentNode::new, TextDocumentNode::new, LicenseModule.LN_BASIS));
        register(new DefaultNodeMetaInfo(NodeIDs.FILE, UIName.DE("Datei"), Symbol.FILE_16, null, FileNode2::new, LicenseModule.LN_BASIS));
        register(new DefaultNodeMetaInfo(NodeIDs.URL, UIName.DE("URL"), Symbol.URL_16, UrlNode::new, UrlNode::new, LicenseModule.LN_BASIS));
        register(new DefaultNodeMetaInfo(NodeIDs.LINK, UIName.DE("Link"), Symbol.ARROW_RIGHT_16, null, LinkNode::new, LicenseModule.LN_BASIS));
        register(new DefaultNodeMetaInfo(NodeIDs.TASK, UIName.DE("Aufgabe"), Symbol.TASK_OPEN_16, TaskNode::new, TaskNode::new, LicenseModule.LN_BASIS));
        // License node types require the ADAM module, while most other types here need LN_BASIS.
        register(new DefaultNodeMetaInfo(NodeIDs.LICENSE11, UIName.DE("Lizenz (ab Examplesoft 11 LTS)"), Symbol.LICENSE2_16, License11Node::new, License11Node::new, LicenseModule.ADAM));
        register(new DefaultNodeMetaInfo(NodeIDs.CORPORATE_DESIGN_APPLICATION_FRAME, UIName.DE("Anwendungsfenster"), Symbol.VIEW_DETAIL_LEFT_16, null, CorporateDesignApplicationFrame::new, LicenseModule.LN_BASIS));
        register(new DefaultNodeMetaInfo(NodeIDs.CORPORATE_DESIGN_PDF_SETTINGS, UIName.DE("PDF-Dokumente"), Symbol.CORPORATEDESIGN_PDFSETTINGS_16, null, CorporateDesignPDFSettings::new, LicenseModule.LN_BASIS));
        register(new DefaultNodeMetaInfo(NodeIDs.CORPORATE_DESIGN_FONT, UIName.DE("TrueType-Schriftart"), Symbol.LABEL_16, null, CorporateDesignFontResource::new, LicenseModule.LN_BASIS));
        register(new DefaultNodeMetaInfo(NodeIDs.CORPORATE_DESIGN_IMAGE, UIName.DE("Grafik"), Symbol.IMAGE_16, null, CorporateDesignImageResource::new, LicenseModule.LN_BASIS));
        register(new DefaultNodeMetaInfo(NodeIDs.LICENSE, UIName.DE("Lizenz (bis 8.0)"), Symbol.LICENSE_16, LicenseNode::new, LicenseNode::new, LicenseModule.ADAM));
        register(new DefaultNodeMetaInfo(NodeIDs.NEW_LICENSE, UIName.DE("Lizenz (8.1 bis 8.3)"), Symbol.LICENSE2_16, NewLicenseNode::new, NewLicenseNode::new, LicenseModule.ADAM));
        register(new DefaultNodeMetaInfo(NodeIDs.LICENSE9_0, UIName.DE("Lizenz (9.0)"), Symbol.LICENSE3_16, LicenseNode9_0::new, LicenseNode9_0::new, LicenseModule.ADAM));
        register(new DefaultNodeMetaInfo(NodeIDs.LICENSE9_1, UIName.DE("Lizenz (9.1)"), Symbol.LICENSE4_16, LicenseNode9_1::new, LicenseNode9_1::new, LicenseModule.ADAM));
        register(new DefaultNodeMetaInfo(NodeIDs.LICENSE10, UIName.DE("Lizenz (ab 10)"), Symbol.LICENSE4_16, LicenseNode10::new, LicenseNode10::new, LicenseModule.ADAM));
        register(new DefaultNodeMetaInfo(NodeIDs.DESCRIPTION, UIName.DE("Beschreibung"), Symbol.NOTE_16, DescriptionNode::new, DescriptionNode::new, LicenseModule.LN_BASIS));
        // The only entry with a language-independent name and the only one requiring FI_BASIS.
        register(new DefaultNodeMetaInfo(NodeIDs.YOUNIVERSAL_APP_NODE, UIName.GLOBAL("Youniversal App"), Symbol.DATABASE_16, null, YouniversalAppNode::new, LicenseModule.FI_BASIS));
    }

    @Override
    public boolean isDatabaseSpecific() {
        // Returning false makes the cache merge this map into its global map and assert that each
        // node ID's declaring service ID equals the namespace "sarah".
        return false;
    }

    @Override
    public String getNameSpace() {
        return "sarah";
    }

    @Override
    public Map<NodeID, NodeMetaInfo> getNodeMetaInfos() {
        // Callers cannot change the view, but it still reflects the backing map.
        return Collections.unmodifiableMap(nodeMetaInfos);
    }

    private void register(NodeMetaInfo info) {
        // put returns the entry that a duplicate ID displaces, or null for a new ID.
        NodeMetaInfo previous = nodeMetaInfos.put(info.getNodeId(), info);
        // With assertions enabled, a duplicate ID fails here; previous is non-null whenever the
        // message is built, so reading its ID cannot throw. Without assertions, the later
        // registration silently replaces the earlier one.
        assert previous == null : "Pre-Existing type info for " + previous.getNodeId() + ": " + info.getTypeName().translateToName();
    }

}
