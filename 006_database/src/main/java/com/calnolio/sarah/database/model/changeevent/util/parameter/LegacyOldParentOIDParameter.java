package com.calnolio.sarah.database.model.changeevent.util.parameter;

import com.calnolio.changeevent.server.ChangeEventParameter;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

/**
 * Parameter für oid der ursprünglichen Elternnode für Positionsänderungen.
 */
public final class LegacyOldParentOIDParameter extends ChangeEventParameter {
  private final long oldParentOid; 
  
  /**
   * Decoding constructor
   * @param persistentValue persisted representation
   */
  public LegacyOldParentOIDParameter(String persistentValue) {
    // Counterpart of LegacyNewParentOIDParameter with type 1011. Built only from persisted text,
    // and non-numeric text throws NumberFormatException.
    super(1011);
    this.oldParentOid = Long.parseLong(persistentValue);
  }

  /**
   * Spaltenüberschrift.
   */
  @NotNull
  @Override
  public Data getColumnHeader() {
    return UIText.DE("Altes Elternelement");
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
    return "legacyOldParentOIDParameterColumnKey";
  }

  /**
   * Liefert die Oid des ursprünglichen Elternelements.
   */
  @Override
  public Object getValue() {
    return oldParentOid;
  }

  /** {@inheritDoc} */
  @Override
  protected String getPersistentValue() {
    return Long.toString(oldParentOid);
  }
}
