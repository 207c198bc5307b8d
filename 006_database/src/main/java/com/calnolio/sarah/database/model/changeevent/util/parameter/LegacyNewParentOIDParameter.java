package com.calnolio.sarah.database.model.changeevent.util.parameter;

import com.calnolio.changeevent.server.ChangeEventParameter;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

/**
 * Parameter für oid der neuen Elternnode für Positionsänderungen.
 */
public final class LegacyNewParentOIDParameter extends ChangeEventParameter {
  private final long newParentOid; 
  
  /**
   * Decoding constructor
   * @param persistentValue persisted representation
   */
  public LegacyNewParentOIDParameter(String persistentValue) {
    // This is the only constructor, so instances are built only from persisted text. Non-numeric
    // text throws NumberFormatException.
    super(1010);
    this.newParentOid = Long.parseLong(persistentValue);
  }

  /**
   * Spaltenüberschrift.
   */
  @NotNull
  @Override
  public Data getColumnHeader() {    
    return UIText.DE("Neues Elternelement");
  }

  /**
   * Der Wert ist eine Oid.
   */
  @Override
  public boolean isObjectIDValue() {
    // Marks the value as an oid. getValue returns it as a boxed Long.
    return true;
  }

  /**
   * Spaltenschlüssel.
   */
  @Override
  public Object getColumnKey() {
    return "legacyNewParentOIDParameterColumnKey";
  }

  /**
   * Liefert die Oid des neuen Elternelements.
   */
  @Override
  public Object getValue() {
    return newParentOid;
  }

  /** {@inheritDoc} */
  @Override
  protected String getPersistentValue() {
    return Long.toString(newParentOid);
  }
}
