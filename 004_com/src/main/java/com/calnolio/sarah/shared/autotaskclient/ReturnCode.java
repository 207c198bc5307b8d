/*
 * Enumerates outcomes with fixed numeric codes, and converts a number back to its constant.
 */
package com.calnolio.sarah.shared.autotaskclient;

import org.jetbrains.annotations.Nullable;

public enum ReturnCode {
	NO_ERROR(0), NO_ERROR_BUT_WARNINGS(5), ERROR_DOWNLOADING_RESOURCES(10), ERROR_STARTING_AUTO_TASK_CLIENT(20), ERROR_STARTING_AUTO_TASK_CLIENT_TASK(30), ERROR_RUNNING_AUTO_TASK_CLIENT_TASK(40);
	
	private final int returnCode;
	
    private ReturnCode(final int returnCode)
    {
       this.returnCode = returnCode;
    }

    
    public int getReturnCode()
    {
    	return returnCode;
    }
    
    
    /**
     * This is a linear search over values(). Any number without a matching constant, such as 15,
     * returns null, so callers must check the result before using it.
     */
    @Nullable
    public static ReturnCode createFromReturnCode(final int value)
    {
        for(ReturnCode returnCode: values())
        {
            if(returnCode.getReturnCode() == value)
            {
                return returnCode;
            }
        }
        return null;
    }
}
