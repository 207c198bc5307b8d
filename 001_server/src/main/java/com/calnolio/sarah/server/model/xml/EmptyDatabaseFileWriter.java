package com.calnolio.sarah.server.model.xml;

import com.calnolio.lisa.spi.VersionService;
import com.calnolio.lisa.util.Resources;
import com.calnolio.sarah.server.config.user.DefaultUserModelInitializer;
import com.calnolio.sarah.shared.SarahKeys;
import com.calnolio.sarah.shared.workspace.NodeIDs;
import com.calnolio.user.database.model.UserModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import ln.base_data.other.Symbol;
import ln.modeling.node.NodeID;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * Run by the build: writes the bundled empty database (the resource
 * {@code SarahKeys.EmptyDatabase.RESOURCE_PATH}) to the file the argument names. It is a backup in
 * its plainest form, a jar that is not encrypted, so that every server reads it whatever its
 * standard backup password. It holds the meta information, the sub models that a restore
 * cannot build when they are missing: the attribute model with its empty root folder (object ID
 * 3801) and no attribute values, the text templates with their empty root folder (object ID 551),
 * and the users: those that {@link DefaultUserModelInitializer} gives a
 * new user model, the account "Master", so that the new database has a user to log in as; and what
 * the client reads in every database: the workspaces (the start page, a tree for documents and
 * reports, a task project for tasks, the corporate design as the tree with object ID 4500 holding the application frame 4550
 * and the PDF settings 4551, attributes, users and groups, the workspace manager) with the root
 * folders of the trees. The restore builds the rest of the database from its defaults.
 */
public final class EmptyDatabaseFileWriter {

    private EmptyDatabaseFileWriter() {
    }

    public static void main(String[] args) throws IOException {
        final File target = new File(args[0]);
        if (!target.getParentFile().isDirectory() && !target.getParentFile().mkdirs()) {
            throw new IOException("Could not create " + target.getParentFile());
        }
        // read by RestoreFile into a ModelMetaInfo
        final LNElement metaInfo = createRootElement(ModelMetaInfo.META_INFO_SUBMODEL_KEY, "1.0");
        metaInfo.setAttribute("restoreBackup", XMLUtil.toString(true));
        // the restore gives new objects IDs above its minimum (ModelMetaInfo), above the fixed ones here and those the users
        // keep (from 1001, as the user model below numbers them)
        metaInfo.setAttribute("lastObjectID", XMLUtil.toString(0L));
        metaInfo.setAttribute("lastChangeUserOID", XMLUtil.toString(0L));

        // read by the attribute model's sequence, as its backup writes it
        final LNElement attributeModel = createRootElement("AttributeModel", "1.5");
        final LNElement attributeModelRoot = new LNElement("AttributeModelRoot");
        attributeModelRoot.setAttribute("oid", XMLUtil.toString(3801L));
        attributeModel.addChild(new LNElement("AttributeModel"));
        attributeModel.getChild("AttributeModel").addChild(attributeModelRoot);
        attributeModel.addChild(new LNElement("AttributeValueModel"));

        // read by the text templates' sequence: the internal root folder (object ID 551), empty
        final LNElement textTemplates = createRootElement("TextTemplateManager", "1.1");
        final LNElement textTemplateRoot = new LNElement("Root");
        textTemplateRoot.setAttribute("oid", XMLUtil.toString(551L));
        textTemplates.addChild(textTemplateRoot);

        // read by the user model's sequence, as its backup writes it
        final UserModel userModel = new UserModel(200L);
        new DefaultUserModelInitializer(null).init(userModel);
        final LNElement users = createRootElement("UserModel", "1.0");
        for (LNElement child : userModel.getXMLElementForSystemDB().getChildren()) {
            users.addChild(child);
        }

        // read by the database configuration's sequence: without it a restore takes the backup for one
        // made before object counts were kept, and reserves all memory for it
        final LNElement databaseConfig = createRootElement("DatabaseConfig", "1.0");
        final LNElement objectCount = new LNElement("ObjectCount");
        objectCount.setAttribute("value", XMLUtil.toString(0));
        databaseConfig.addChild(objectCount);

        // read by the workspace manager's sequence: the workspaces the client offers, each by its type
        // (WorkspaceManager.createChildByXMLElement): the start page, a tree for documents and reports,
        // a task project (its tree offers tasks and task project folders), the corporate design (its tree gets the fixed object ID 4500), attributes, users and groups,
        // and the workspace manager
        final LNElement workspaceManager = createRootElement("WorkspaceManager", "1.0");
        final LNElement workspaceRoot = new LNElement("Root");
        workspaceRoot.setAttribute("oid", XMLUtil.toString(10000L));
        workspaceRoot.setAttribute("implementationClassName", "com.calnolio.sarah.database.model.workspace.WorkspaceFolderRoot");
        workspaceManager.addChild(workspaceRoot);
        final long corporateDesignOID = SarahKeys.Constants.CorporateDesign.CORPORATE_DESIGN_TREE_OID;
        addWorkspace(workspaceRoot, 10001L, (byte) 19, "Start");
        addTree(workspaceRoot, 10002L, WORKSPACE_TYPE_TREE, "Dokumente", Symbol.FOLDER_16, "model.tree.TaskableFolderNode", "model.tree.TextDocumentNode",
                "model.tree.FileNode2", "model.tree.UrlNode", "model.tree.LinkNode", "report.ReportNode");
        addTree(workspaceRoot, 10003L, (byte) 15, "Aufgaben", Symbol.TASKPROJECT_16);
        // as CorporateDesignLegacyImportHelper.legacyCreateTree makes it
        addTree(workspaceRoot, corporateDesignOID, WORKSPACE_TYPE_TREE, "Corporate Design", Symbol.CORPORATEDESIGN_16,
                "model.corporatedesign.elements.CorporateDesignFontResource", "model.corporatedesign.elements.CorporateDesignImageResource",
                "model.tree.TaskableFolderNode");
        addWorkspace(workspaceRoot, 10004L, (byte) 45, "Attribute");
        addWorkspace(workspaceRoot, 10005L, (byte) 48, "Benutzer und Benutzergruppen");
        addWorkspace(workspaceRoot, 10006L, (byte) 50, "Arbeitsbereiche");

        // read by the trees' sequence: the root folder of each tree; the corporate design's holds the
        // application frame and the PDF settings under their fixed object IDs, which the client reads
        final LNElement trees = createRootElement("Trees", "1.1");
        addNode(trees, "Root", 10007L, NodeIDs.TASKABLE_FOLDER, "Dokumente").setAttribute("treeOID", XMLUtil.toString(10002L));
        addNode(trees, "Root", 10009L, NodeIDs.TASK_PROJECT_FOLDER, "Aufgaben").setAttribute("treeOID", XMLUtil.toString(10003L));
        final LNElement corporateDesignRoot = addNode(trees, "Root", 10008L, NodeIDs.TASKABLE_FOLDER, "Corporate Design");
        corporateDesignRoot.setAttribute("treeOID", XMLUtil.toString(corporateDesignOID));
        addNode(corporateDesignRoot, "Node", SarahKeys.Constants.CorporateDesign.APPLICATION_FRAME_OID,
                NodeIDs.CORPORATE_DESIGN_APPLICATION_FRAME, "Anwendungsfenster");
        addNode(corporateDesignRoot, "Node", SarahKeys.Constants.CorporateDesign.PDF_SETTINGS_OID,
                NodeIDs.CORPORATE_DESIGN_PDF_SETTINGS, "PDF-Einstellungen");

        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(target))) {
            for (LNElement xml : new LNElement[]{metaInfo, attributeModel, textTemplates, users, databaseConfig, workspaceManager, trees}) {
                jar.putNextEntry(new JarEntry(BackupFile.xmlPrefix + xml.getName() + ".xml"));
                XMLUtil.flushDocument(xml, jar, false);
                jar.closeEntry();
            }
        }
    }

    /** The workspace type of a tree (WorkspaceElement.WORKSPACE_TYPE_TREE). */
    private static final byte WORKSPACE_TYPE_TREE = 4;

    /**
     * A workspace element in the workspace folder, as the folder writes its children.
     */
    private static LNElement addWorkspace(LNElement folder, long objectID, byte type, String name) {
        final LNElement element = new LNElement("Element");
        element.setAttribute("oid", XMLUtil.toString(objectID));
        element.setAttribute("name", XMLUtil.toString(name));
        element.setAttribute("type", XMLUtil.toString(type));
        element.setAttribute("persistentIcon", XMLUtil.toString(Symbol.FOLDER_16.getIconID()));
        folder.addChild(element);
        return element;
    }

    /**
     * A tree (or a tree of another workspace type) in the workspace folder with the node types that may be added to it,
     * by their classes (in package com.calnolio.sarah.database): in the layout that keeps the taskable folder a type of
     * this program, where a backup's layout of node type ids would turn it into the directory structure folder of another
     * one (Tree.loadFromXML).
     */
    private static void addTree(LNElement folder, long objectID, byte type, String name, Symbol symbol, String... addableNodeClasses) {
        final LNElement tree = addWorkspace(folder, objectID, type, name);
        tree.setAttribute("iconID", XMLUtil.toString(symbol.getIconID()));
        final LNElement addableChildren = new LNElement("AddableChildConfigs");
        for (String nodeClass : addableNodeClasses) {
            addableChildren.addChild(new LNElement("AddableChildConfig").setAttribute("javaClassName", "com.calnolio.sarah.database." + nodeClass));
        }
        tree.addChild(addableChildren);
    }

    /**
     * A node of a tree (the root: element "Root"), as the trees' sequence reads it.
     */
    private static LNElement addNode(LNElement parent, String elementName, long objectID, NodeID nodeID, String name) {
        final LNElement node = new LNElement(elementName);
        node.setAttribute("oid", XMLUtil.toString(objectID));
        node.setAttribute("name", XMLUtil.toString(name));
        node.setAttribute("nodeTypeID", XMLUtil.toString(nodeID.encode()));
        node.setAttribute("iconID", XMLUtil.toString(Symbol.FOLDER_ROOT_16.getIconID()));
        node.setAttribute("rowFormatID", XMLUtil.toString(Resources.FORMAT_FOLDER_1_BLUE));
        parent.addChild(node);
        return node;
    }

    /**
     * The root element of an XML file of a backup, with the attributes that XMLFileWriter gives it and
     * XMLFileReader checks.
     */
    private static LNElement createRootElement(String subModelKey, String versionID) {
        final LNElement root = new LNElement(subModelKey);
        root.setAttribute("softwareVersion", XMLUtil.toString(VersionService.getSoftwareVersion().toPersistent()));
        root.setAttribute("versionID", XMLUtil.toString(versionID));
        return root;
    }
}
