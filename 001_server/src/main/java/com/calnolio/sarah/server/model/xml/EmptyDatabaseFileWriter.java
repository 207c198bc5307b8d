package com.calnolio.sarah.server.model.xml;

import com.calnolio.lisa.spi.VersionService;
import com.calnolio.sarah.server.config.user.DefaultUserModelInitializer;
import com.calnolio.user.database.model.UserModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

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
 * new user model, the account "Master", so that the new database has a user to log in as. The
 * restore builds the rest of the database from its defaults.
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
        // no object yet: the restore starts the object IDs at its minimum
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

        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(target))) {
            for (LNElement xml : new LNElement[]{metaInfo, attributeModel, textTemplates, users, databaseConfig}) {
                jar.putNextEntry(new JarEntry(BackupFile.xmlPrefix + xml.getName() + ".xml"));
                XMLUtil.flushDocument(xml, jar, false);
                jar.closeEntry();
            }
        }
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
