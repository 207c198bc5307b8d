package com.calnolio.sarah.shared.autoexecute;

import com.calnolio.lisa.util.ImportException;

import java.io.Serializable;

/**
 * Class for transferring the necessary information to instantiate the auto execution class.
 *
 */
public interface AutoExecutionClassContext extends Serializable {

    /**
     * Returns the name of the class to instantiate
     * @return name of the class to instantiate
     */
    public String getTaskInstantiationClassName();
    
    /**
     * Return the parameters of the autoexecution constructor
     * @return parameters of the autoexecution constructor
     */
    public Object[] getConstructorParameters() throws ImportException, ClassNotFoundException, IllegalAccessException, InstantiationException;
    
    /**
     * The storeTarget on which to operate
     */
    public long getStoreTargetOID();
}
