/*
 * Backs up and restores one sub model as nested XML elements. It walks the object tree from the
 * null parent downward and leaves the content of each element to a HierarchyXMLSupport. On
 * restore, a file whose version ID differs from the support's current one goes entirely to a
 * legacy importer. Otherwise startImporting, the recursive read and endImporting run in that
 * order. On backup, a legacy-only support writes nothing.
 */
package com.calnolio.sarah.database.model.util;

import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.sarah.server.model.xml.BackupFile;
import com.calnolio.sarah.server.model.xml.DefaultXMLSequence;
import com.calnolio.sarah.server.model.xml.RestoreFile;
import com.calnolio.sarah.server.model.xml.XMLFileReader;
import com.calnolio.sarah.server.model.xml.XMLFileWriter;

import java.io.IOException;

import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.Nullable;

/**
 * Writes and reads one sub model as a hierarchy of XML elements, in the file named after the sub
 * model key. What the elements are is left to the {@link HierarchyXMLSupport}; the element of an
 * object carries its object ID in the attribute "oid".
 */
public class HierarchyXMLSequence extends DefaultXMLSequence {

    private final HierarchyXMLSupport support;

    public HierarchyXMLSequence(String subModelKey, HierarchyXMLSupport support) {
        super(subModelKey);
        this.support = support;
    }

    @Override
    protected boolean doExecuteRestore(RestoreContext restoreContext, RestoreFile restoreFile) throws IOException {
        try (XMLFileReader reader = restoreFile.getXMLFileReader(getName())) {
            reader.load();
            String versionID = reader.getVersionID();
            // A mismatching version skips startImporting and endImporting and reports success once
            // the legacy importer returns.
            if (!support.getVersionID().equals(versionID)) {
                support.getLegacyImporter(versionID, reader.getReader()).importXML();
                return true;
            }
            support.startImporting();
            readChildren(null, reader.getRootLNElement());
        }
        // Runs after the reader is closed; its result is the result of the restore.
        return support.endImporting(restoreContext);
    }

    private void readChildren(@Nullable Identifiable parent, LNElement parentElement) {
        for (LNElement childElement : parentElement.getChildren()) {
            // An element that does not create an object is skipped along with all elements below
            // it; by default only Root and Node elements are descended into.
            if (support.doCreateChild(childElement)) {
                Identifiable child = support.createChild(parent, childElement);
                readChildren(child, childElement);
            }
        }
    }

    @Override
    protected boolean doExecuteBackup(BackupContext backupContext, BackupFile backupFile) throws IOException {
        if (support.isLegacyXMLSupport()) {
            return true;
        }
        XMLFileWriter writer = backupFile.getXMLFileWriter(getName());
        writer.setVersionID(support.getVersionID());
        // Starts from the null parent, whose children are the top level elements.
        writeChildren(null, writer.getLNRootElement());
        writer.close();
        return true;
    }

    private void writeChildren(@Nullable Identifiable parent, LNElement parentElement) {
        int count = support.getChildCount(parent);
        for (int i = 0; i < count; i++) {
            LNElement element = support.getXMLElement(parent, i);
            // Only an open element gets the elements of its object's children; the object is found
            // by the oid attribute of the element the support built.
            if (support.isOpenElement(element)) {
                Identifiable child = IdentifiableManager.current()
                        .getIdentifiableThrowRuntimeException(XMLUtil.getLong(element, "oid"));
                writeChildren(child, element);
            }
            parentElement.addChild(element);
        }
    }
}
