package com.calnolio.sarah.server.model.xml;

/**
 * One handler per stored version; the default write does nothing, so only handlers that override
 * it produce output.
 */
public interface XMLModelVersionHandler<T>
{
    /** getting version of submodel */
    String getVersion();
    
    /** load submodel from xml */
    void xmlInitModelInVersion(XMLFileReader xmlReader, T model);

    /** write submodel in xml, like in version getVersion() */
    default void xmlWriteModelInVersion(XMLFileWriter xmlWriter, T model)
    {
        
    }
}
