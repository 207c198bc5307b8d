/*
 * Backs up and restores the attribute model and the attribute value model as one XML file under a
 * sequence step named AttributeModel. Backup writes both models' elements under the file root and
 * stamps version 1.5. Restore, when xmlFormat is set, loads the file and checks its version, then
 * loads both models and adds the consolidation attributes. Without xmlFormat, restore reads
 * nothing and only calls LegacyAttributeModelInitializer.createLongNameAttribute.
 */
package com.calnolio.sarah.database.model.attribute;

import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.server.model.xml.BackupFile;
import com.calnolio.sarah.server.model.xml.DefaultXMLSequence;
import com.calnolio.sarah.server.model.xml.RestoreFile;
import com.calnolio.sarah.server.model.xml.XMLFileReader;
import com.calnolio.sarah.server.model.xml.XMLFileWriter;
import com.calnolio.sarah.server.model.xml.XMLSequence;

import java.io.IOException;

import ln.xml.LNElement;

public class AttributeXMLSupport extends DefaultXMLSequence
{
    private static final String VERSION_1_5 = "1.5";
    private static final String VERSION_1_4 = "1.4";
    private static final String VERSION_1_3 = "1.3";

    private String fileName;
    private boolean xmlFormat;

    public AttributeXMLSupport(String fileName, boolean xmlFormat)
    {
        super("AttributeModel");
        this.fileName = fileName;
        this.xmlFormat = xmlFormat;
    }

    protected boolean doExecuteRestore(XMLSequence.RestoreContext context, RestoreFile restoreFile) throws IOException
    {
        if (xmlFormat)
        {
            try (XMLFileReader reader = restoreFile.getXMLFileReader(fileName))
            {
                reader.load();
                // The version read from the file picks the loading path, and an unsupported
                // version throws out of the restore.
                restoreFromVersion(reader.getVersionID(), reader.getRootLNElement());
            }
        }
        else
        {
            LegacyAttributeModelInitializer.createLongNameAttribute();
        }
        return true;
    }

    protected boolean doExecuteBackup(XMLSequence.BackupContext context, BackupFile file) throws IOException
    {
        XMLFileWriter writer = file.getXMLFileWriter(fileName);
        // Restore accepts this exact string, so files written here can be read back.
        writer.setVersionID(VERSION_1_5);

        LNElement root = writer.getLNRootElement();
        // The child tag names written here must match the names restoreFromVersion looks up.
        root.addChild(ModelRoot.current().getAttributeModel().getLNXMLElement("AttributeModel"));
        root.addChild(ModelRoot.current().getAttributeValueModel().getLNXMLElement("AttributeValueModel"));

        writer.close();
        return true;
    }

    private void restoreFromVersion(String versionID, LNElement root)
    {
        // Exact string match: "1.4" passes, while "1.6" or "1.40" reaches the exception.
        if (versionID.equals(VERSION_1_5) || versionID.equals(VERSION_1_4) || versionID.equals(VERSION_1_3))
        {
            ModelRoot.current().getAttributeModel().loadFromLNElement(root.getChild("AttributeModel"));
            ModelRoot.current().getAttributeValueModel().loadFromLNElement(root.getChild("AttributeValueModel"));
            // add the consolidation attributes if they are missing
            ModelRoot.current().getAttributeModel().addConsolidationUsageAndPeriod();
            // This runs after loading, so the "already present" checks see the restored
            // attributes. It adds nothing unless the license enables consolidation.
            ModelRoot.current().getAttributeModel().addConsolidationLinkAttribute();

        }
        else
        {
            throw new IllegalArgumentException("unsupported versionID = " + versionID);
        }
    }
}
