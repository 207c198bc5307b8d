package com.calnolio.sarah.database.model.changeevent.util.parameter;

import com.calnolio.changeevent.server.ChangeEventParameter;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

/**
 * {@link ChangeEventParameter} für die Prüfsumme einer InstanceDocumentCollection. 
 *
 */
public class CheckSumParameter extends ChangeEventParameter {
  private final String checksum;
  
  /**
   * Instanziiert das Objekt mit einem Checksum.
   *
   * @param checksum Die Prüfsumme.
   */
  public CheckSumParameter(String checksum) {
    // The checksum is kept and persisted as the same string. Passing a persisted value back here
    // yields an equal parameter.
    super(1041);
    this.checksum = checksum;
  }

  /**
   * Spaltenüberschrift.
   */
  @NotNull
  @Override
  public Data getColumnHeader() {
    return UIText.DE("Prüfsumme");
  }

  /**
   * Spaltenschlüssel.
   */
  @Override
  public Object getColumnKey() {
    return "checksumInstanceDocumentCollectionParameterColumnKey";
  }

  /**
   * Liefert die Prüfsumme.
   */
  @Override
  public Object getValue() {
    // Returned as the raw string without formatting.
    return checksum;
  }

  /** {@inheritDoc} */
  @Override
  public boolean isObjectIDValue() {
    return false;
  }

  /** {@inheritDoc} */
  @Override
  protected String getPersistentValue() {
    return checksum;
  }
}
