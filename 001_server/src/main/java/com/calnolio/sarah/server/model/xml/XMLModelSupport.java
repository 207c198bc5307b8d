package com.calnolio.sarah.server.model.xml;

import org.jetbrains.annotations.NotNull;

public interface XMLModelSupport<T>
{
    /** Key of the submodel
     * Has to be unique in the whole submodel set, i.e. use class name 
     * Don't change it! */
    @NotNull String getSubModelKey();

    /** the member variable that is to be saved/loaded */
    T getModel();

    void exportXML(@NotNull XMLFileWriter xmlWriter);

    default void importXML(XMLFileReader xmlReader)
    {
        // The key check runs before a version handler is created, so a reader positioned on
        // another submodel fails here instead of being parsed by the wrong handler.
        if (!xmlReader.getSubModelKey().equals(getSubModelKey())) {
            throw new IllegalArgumentException("wrong SubModelKey - expected: " + getSubModelKey() + ", found: " + xmlReader.getSubModelKey());
        }
        // The handler is chosen by the version stored in the file, not by the current one.
        XMLModelVersionHandler<T> versionHandler = createVersionHandler(xmlReader.getVersionID());
        versionHandler.xmlInitModelInVersion(xmlReader, getModel());
    }

    /** the version handler factory method */
    XMLModelVersionHandler<T> createVersionHandler(String versionID);
}
