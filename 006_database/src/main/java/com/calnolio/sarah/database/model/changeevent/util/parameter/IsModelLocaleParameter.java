package com.calnolio.sarah.database.model.changeevent.util.parameter;

import com.calnolio.changeevent.server.ChangeEventParameter;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

/**
 * Parameter für PersistentAttribute#isModelLocale (Flag ob ein Attribut als Anzeigesprache wählbar ist).
 *
 */
public final class IsModelLocaleParameter extends ChangeEventParameter {
  
  private final boolean modelLocale;
  
  /**
   * Instanziiert das Objekt mit dem vorgegebenen Wert.
   *
   * @param modelLocale gibt an, ob das Attribut als Anzeigesprache wählbar ist.
   */
  public IsModelLocaleParameter(boolean modelLocale) {
    super(1025);
    this.modelLocale = modelLocale;
  }

  /**
   * Decoding constructor
   * @param persistentValue persisted representation
   */
  public IsModelLocaleParameter(String persistentValue) {
    super(1025);
    // Boolean.valueOf yields true only for "true" in any case. Null or any other text gives false.
    this.modelLocale = Boolean.valueOf(persistentValue);
  }

  /**
   * Spaltenüberschrift.
   */
  @NotNull
  @Override
  public Data getColumnHeader() {
    return UIText.DE("Als Anzeigesprache wählbar");
  }

  /**
   * Spaltenschlüssel.
   */
  @Override
  public Object getColumnKey() {
    return "isModelLocaleParameterColumnKey";
  }

  /** {@inheritDoc} */
  @Override
  public Object getValue() {
    // Shown as "Ja" or "Nein" rather than the raw flag.
    return modelLocale ? UIText.DE("Ja") : UIText.DE("Nein");
  }

  /** {@inheritDoc} */
  @Override
  public boolean isObjectIDValue() {
    return false;
  }

  /** {@inheritDoc} */
  @Override
  protected String getPersistentValue() {
    // Writes "true" or "false", which the decoding constructor reads back unchanged.
    return Boolean.toString(modelLocale);
  }
}
