package com.calnolio.sarah.database.model.autoexecute;

import com.calnolio.sarah.shared.autoexecute.AutoExecutableResult;

/**
 * Basis interface for the fact, that an object should automatically generate the internal result 
 */
public interface AutoStorable<T extends AutoExecutableResult> 
{
	/**
	 * Store a specific result in the object. 
	 */
	public void store(T result);    
}
