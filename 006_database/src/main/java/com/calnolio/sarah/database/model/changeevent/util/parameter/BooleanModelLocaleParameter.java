package com.calnolio.sarah.database.model.changeevent.util.parameter;

import com.calnolio.sarah.database.model.attribute.PersistentAttribute;

import ln.base_data.i18n.UIText;

/**
 * Stellt einen (zur Laufzeit in den Spaltenschlüssel aufgelösten) Logik-Wert
 * eines Schematyps dar.
 */

public final class BooleanModelLocaleParameter extends AbstractModelLocalParameter {
  private final Boolean value;

  /**
   * Default Constructor
   * @param pa Attribut, für das das PArameter geschrieben wird
   * @param value der zu persistierende Wert
   */
  public BooleanModelLocaleParameter(PersistentAttribute pa, Boolean value) {
    super(pa, 1019);
    // A written instance therefore always has a value to display and persist, e.g. 4711 + DIVIDER
    // + "false".
    this.value = value == null ? Boolean.FALSE : value;  // Hinterher gibts komische NPEs
  }

  /**
   * Decoding Constructor
   * @param persistentContent persistierter Inhalt
   */
  public BooleanModelLocaleParameter(String persistentContent) {
    super(persistentContent, 1019);
    final String valueString = getValueStringFromPersistent(persistentContent);
    // Boolean.valueOf yields true only for "true" in any case. A missing value part leaves value
    // null.
    this.value = valueString != null ? Boolean.valueOf(valueString) : null;
  }

  @Override
  public Object getValue() {
    return this.value ? UIText.DE("Wahr") : UIText.DE("Falsch");
  }

  /** {@inheritDoc} */
  @Override
  protected String getModelLocalPersistentValue() {
    return this.value.toString();
  }
}
