/*
 * Records a file name in a change event. The string given to the constructor is displayed as the
 * value under the "Dateiname" header and a fixed column key, and it is also the persisted form,
 * with no encoding, so one String constructor serves both creation and rebuilding.
 */
package com.calnolio.sarah.database.model.changeevent.util.parameter;

import com.calnolio.changeevent.server.ChangeEventParameter;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

/**
 * Dateiname als Parameter.
 */
public final class FileNameParameter extends ChangeEventParameter {
  private final String fileName;
  
  /**
   * Instanziiert das Objekt mit dem vorgegebenen Dateinamen.
   *
   * @param fileName Dateiname.
   */
  public FileNameParameter(String fileName) {
    super(1003);
    // Kept exactly as passed, null included; nothing trims or checks it.
    this.fileName = fileName;    
  }

  /**
   * Spaltenüberschrift.
   */
  @NotNull
  @Override
  public Data getColumnHeader() {
    return UIText.DE("Dateiname");
  }

  /** {@inheritDoc} */
  @Override
  public boolean isObjectIDValue() {
    return false;
  }

  /**
   * Spaltenschlüssel.
   */
  @Override
  public Object getColumnKey() {
    return "fileNameParameterColumnKey";
  }

  /**
   * Liefert den Dateinamen.
   */
  @Override
  public Object getValue() {
    return fileName;
  }

  /** {@inheritDoc} */
  @Override
  protected String getPersistentValue() {
    // Same string as getValue returns, so display and storage cannot diverge.
    return fileName;
  }
}
