package com.calnolio.sarah.database.model.xml.sequences;

import com.calnolio.sarah.server.model.xml.BackupFile;
import com.calnolio.sarah.server.model.xml.DefaultXMLSequence;
import com.calnolio.sarah.server.model.xml.RestoreFile;
import com.calnolio.sarah.server.model.xml.XMLFileReader;
import com.calnolio.sarah.server.model.xml.XMLFileWriter;
import com.calnolio.sarah.server.model.xml.XMLSequence;
import com.calnolio.user.database.eventsource.eventlayer.UserMetaDataService;

import java.io.IOException;

import ln.xml.LNElement;

/**
 * Sequence for the meta data of the users (password and lock dates, permissions) of a database.
 * Files written before it existed hold that data in the user elements, which the user model reads,
 * so then there is nothing to restore here.
 */
public class UserMetaDataXMLSequence extends DefaultXMLSequence {

    private static final String ELEMENT_NAME = "UserMetaData";

    private final String fileName;
    private final boolean importData;

    public UserMetaDataXMLSequence(String fileName, boolean importData) {
        super("UserMetaData");
        this.fileName = fileName;
        this.importData = importData;
    }

    @Override
    protected boolean doExecuteRestore(XMLSequence.RestoreContext context, RestoreFile file) throws IOException {
        if (importData) {
            try (XMLFileReader xmlFileReader = file.getXMLFileReader(fileName)) {
                xmlFileReader.load();
                LNElement element = xmlFileReader.getRootLNElement().getChild(ELEMENT_NAME);
                if (element != null) {
                    UserMetaDataService.get().importXML(element);
                }
            }
        }
        return true;
    }

    @Override
    protected boolean doExecuteBackup(XMLSequence.BackupContext context, BackupFile file) throws IOException {
        XMLFileWriter xmlFileWriter = file.getXMLFileWriter(fileName);
        xmlFileWriter.setVersionID("1.0");
        xmlFileWriter.getLNRootElement().addChild(UserMetaDataService.get().getXMLElement(ELEMENT_NAME));
        xmlFileWriter.close();
        return true;
    }
}
