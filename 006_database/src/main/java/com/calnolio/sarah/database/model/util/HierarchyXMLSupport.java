package com.calnolio.sarah.database.model.util;

import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.sarah.server.model.xml.XMLSequence;

import java.io.IOException;

import ln.xml.LNElement;
import ln.xml.XMLReader;

/**
 * Tells a {@link HierarchyXMLSequence} how one sub model is written to and read from XML as a
 * hierarchy: the top level elements are the children of null, each element may hold the elements of
 * its children.
 */
public interface HierarchyXMLSupport {

    /**
     * Reads a file written in an older version of the format.
     */
    interface LegacyImporter {

        void importXML() throws IOException;
    }

    String getName();

    String getVersionID();

    /**
     * The importer for files of the given older version; throws IllegalArgumentException for a
     * version that is not supported.
     */
    LegacyImporter getLegacyImporter(String versionID, XMLReader reader);

    /**
     * Whether this support only reads (files of an older model) and writes nothing.
     */
    boolean isLegacyXMLSupport();

    void startImporting();

    /**
     * Called after all elements were read; true when the import is complete.
     */
    boolean endImporting(XMLSequence.RestoreContext restoreContext);

    int getChildCount(Identifiable parent);

    LNElement getXMLElement(Identifiable parent, int index);

    Identifiable createChild(Identifiable parent, LNElement childElement);

    /**
     * Whether the element holds the elements of the children of its object.
     */
    default boolean isOpenElement(LNElement xmlElement) {
        return true;
    }

    /**
     * Whether an object is to be created for the element: a root or a node, as the trees and task
     * projects write them; the other elements within hold the own data of their object.
     */
    default boolean doCreateChild(LNElement childElement) {
        return "Root".equals(childElement.getName()) || "Node".equals(childElement.getName());
    }
}
