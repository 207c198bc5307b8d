package com.calnolio.sarah.database.model.changeevent.util.parameter;

import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.sarah.database.model.attribute.PersistentAttribute;

import ln.base_data.i18n.UIText;

/**
 * Stellt einen (zur Laufzeit in den Spaltenschlüssel aufgelösten) Zahlen-Wert
 * eines Schematyps dar.
 */

public class DoubleModelLocaleParameter extends AbstractModelLocalParameter {
  private final Double value;

  /**
   * Default Constructor
   * @param pa Attribut, für das das PArameter geschrieben wird
   * @param value der zu persistierende Wert
   */

  public DoubleModelLocaleParameter(PersistentAttribute pa, Double value) {
    super(pa, 1020);
    this.value = value;
  }

  /**
   * Decoding Constructor
   * @param persistentContent persistierter Inhalt
   */
  public DoubleModelLocaleParameter(String persistentContent) {
    super(persistentContent, 1020);
    final String valueString = getValueStringFromPersistent(persistentContent);
    // A missing value part, which is how null is written, restores null.
    this.value = valueString != null ? Double.parseDouble(valueString) : null;
  }

  /**
   * Liefert die formatierte Zahl oder einen Platzhalter.
   */
  @Override
  public Object getValue() {
    return this.value != null ? new FormattedNumber(value, 2, true) : UIText.DE("[leer]");
  }

  /** {@inheritDoc} */
  @Override
  protected String getModelLocalPersistentValue() {
    // Null is written as an empty value part. Double.toString round-trips exactly through
    // parseDouble, e.g. 1234.5 becomes "1234.5" and reads back as 1234.5.
    return this.value == null ? "" : Double.toString(value);
  }
}
