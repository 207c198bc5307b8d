package com.calnolio.sarah.shared.autoexecute;

import java.io.Serializable;

/**
 * Result of auto execution
 *
 */
public interface AutoExecutableResult extends Serializable 
{
  
}
