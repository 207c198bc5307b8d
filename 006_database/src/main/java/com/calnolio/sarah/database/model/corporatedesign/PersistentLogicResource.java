/*
 * Marks an identifiable object that can report a unique file name for its resource.
 */
package com.calnolio.sarah.database.model.corporatedesign;

import com.calnolio.identifiable.database.model.Identifiable;

public interface PersistentLogicResource extends Identifiable
{
  public String getUniqueResourceFilename();
}
