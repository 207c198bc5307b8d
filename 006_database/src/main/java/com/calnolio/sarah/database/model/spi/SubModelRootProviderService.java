/*
 * Services that may have several registered implementations. Each one contributes a submodel root
 * for a ModelRoot, plus XML sequences for backup and restore. By default a provider adds no backup
 * or restore sequences.
 */
package com.calnolio.sarah.database.model.spi;

import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.server.model.xml.XMLSequence;

import java.util.Collections;

import ln.base_lang.MultipleInstancesAllowedService;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SubModelRootProviderService
  extends MultipleInstancesAllowedService
{
  /**
   * May return null when the provider has no submodel root for this model.
   */
  @Nullable
  SubModelRoot createSubModelRoot(ModelRoot modelRoot);
  
  @NotNull
  default Iterable<XMLSequence> getBackupXMLSequences()
  {
    return Collections.emptyList();
  }
  
  @NotNull
  default Iterable<XMLSequence> getRestoreXMLSequences()
  {
    return Collections.emptyList();
  }
}
