package com.calnolio.sarah.database.model.changeevent.util.parameter;

import com.calnolio.changeevent.server.ChangeEventParameter;
import com.calnolio.lisa.util.FormattedNumber;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

/**
 * Dateilänge als Parameter.
 *
 */
public final class FileLengthParameter extends ChangeEventParameter {
  private final long length;
  
  /**
   * Instanziiert das Objekt mit der vorgegebenen Dateilänge.
   *
   * @param length Dateilänge.
   */
  public FileLengthParameter(long length) {
    super(1004);
    this.length = length;
  }

  /**
   * Decoding constructor
   * @param persistentValue persisted representation
   */
  public FileLengthParameter(String persistentValue) {
    super(1004);
    // Inverse of getPersistentValue. Non-numeric text or a value outside the long range throws
    // NumberFormatException.
    this.length = Long.parseLong(persistentValue);
  }

  /**
   * Dateilänge
   */
  @NotNull
  @Override
  public Data getColumnHeader() {
    return UIText.DE("Dateilänge");
  }

  /**
   * Spaltenschlüssel.
   */
  @Override
  public Object getColumnKey() {
    return "fileLengthParameterColumnKey";
  }

  /**
   * Liefert die Dateilänge in Bytes.
   */
  @Override
  public Object getValue() {
    // The byte count is shown as it is, without scaling to larger units, followed by "Bytes".
    return UIText.textDE("%1 Bytes").param("%1", new FormattedNumber(length, 0, true).toData()).build();
  }

  /** {@inheritDoc} */
  @Override
  public boolean isObjectIDValue() {
    return false;
  }

  /** {@inheritDoc} */
  @Override
  protected String getPersistentValue() {
    // Plain decimal text, e.g. 2048 becomes "2048".
    return Long.toString(length);
  }
}
