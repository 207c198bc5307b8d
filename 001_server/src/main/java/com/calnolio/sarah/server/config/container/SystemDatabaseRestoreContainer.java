/*
 * Immutable pair of an XML root element and an optional file, handed around together; empty()
 * builds a sentinel with an unnamed element and no file.
 */
package com.calnolio.sarah.server.config.container;

import java.io.File;

import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SystemDatabaseRestoreContainer {

  @NotNull private final LNElement xmlRootElement;
  @Nullable private final File changeEventBackupFile;

  public static SystemDatabaseRestoreContainer of(
      @NotNull LNElement xmlRoot, @Nullable File rccDumpFile) {
    return new SystemDatabaseRestoreContainer(xmlRoot, rccDumpFile);
  }

  public static SystemDatabaseRestoreContainer empty() {
    // The unnamed element together with the null file is exactly what isEmpty tests for.
    return new SystemDatabaseRestoreContainer(new LNElement(""), null);
  }

  private SystemDatabaseRestoreContainer(
      @NotNull LNElement xmlRoot, @Nullable File rccDumpFile) {
    this.xmlRootElement = xmlRoot;
    this.changeEventBackupFile = rccDumpFile;
  }

  @NotNull
  public final LNElement getXmlRootElement() {
    return xmlRootElement;
  }

  @Nullable
  public final File getChangeEventBackupFile() {
    return changeEventBackupFile;
  }

  public boolean isEmpty() {
    // Both parts must be blank. An of() call with an unnamed root and a null file is also reported
    // as empty.
    return xmlRootElement.getName().isEmpty() && changeEventBackupFile == null;
  }
}
