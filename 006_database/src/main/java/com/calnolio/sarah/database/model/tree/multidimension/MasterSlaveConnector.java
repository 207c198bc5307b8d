package com.calnolio.sarah.database.model.tree.multidimension;

import com.calnolio.identifiable.server.model.XMLImportFinalizer;
import com.calnolio.sarah.database.model.xml.XMLImportIdentifiableSetter;

/**
 * <p>
 * Helper class, which enables the connections branches can make
 * to the master branch.
 * </p>
 */
public final class MasterSlaveConnector
{
    
    /**
     * Name under which the shared XMLImportFinalizer is registered and looked up.
     */
    private static final String FINALIZER_NAME = "MasterSlaveXMLImportFinalizerSetter";
    
    
    /**
     * Throws so the class cannot be instantiated, not even by reflection.
     */
    private MasterSlaveConnector()
    {
        throw new UnsupportedOperationException("snh");
    }
    
    /**
     * <p>
     * Add a specific {@link XMLImportIdentifiableSetter} as a connection to all instances
     * characterized by {@link MasterSlaveConnector#FINALIZER_NAME}
     * </p>
     * 
     * @param finalizer the setter to run when the connections are established
     */
    public static void addConnection(final XMLImportIdentifiableSetter finalizer)
    {
        // Registered setters run only when connectToMaster executes the finalizer.
        XMLImportFinalizer.current(FINALIZER_NAME).addFinalizer(finalizer);
    }
    
    /**
     * <p>
     * Initialise an instance of {@link XMLImportFinalizer} with the characterization {@link MasterSlaveConnector#FINALIZER_NAME}
     * </p>
     */
    public static void init()
    {
        new XMLImportFinalizer(FINALIZER_NAME);
    }
    
    /**
     * <p>
     * Run all registered {@link XMLImportIdentifiableSetter} connections, if the finalizer exists
     * </p>
     */
    public static void connectToMaster()
    {
        // No-op when init did not create the finalizer, so setters are never run without it.
        if (XMLImportFinalizer.existsFinalizer(FINALIZER_NAME))
        {
            XMLImportFinalizer.current(FINALIZER_NAME).executeAllFinalizer();
        }
    }
    
}
