/*
 * Records a first name in a change event. The constructor keeps the string as given; the display
 * value and the persisted form both return it unchanged under a fixed column key and the "Vorname"
 * header, so persisted text fed back into the constructor yields an equal instance.
 */
package com.calnolio.sarah.database.model.changeevent.util.parameter;

import com.calnolio.changeevent.server.ChangeEventParameter;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

/**
 * Vorname als Parameter.
 *
 */
public final class FirstNameParameter extends ChangeEventParameter {
  private final String firstName;
  
  /**
   * Instanziiert das Objekt mit dem vorgegebenen Vornamen.
   *
   * @param firstName Vorname.
   */
  public FirstNameParameter(String firstName) {
    // Fixed type code for this parameter class, set before the name is stored.
    super(1005);
    this.firstName = firstName;
  }
  
  /**
   * Vorname
   */
  @NotNull
  @Override
  public Data getColumnHeader() {
    return UIText.DE("Vorname");
  }

  /**
   * Spaltenschlüssel.
   */
  @Override
  public Object getColumnKey() {
    return "firstNameParameterColumnKey";
  }

  /**
   * Liefert den Vornamen.
   */
  @Override
  public Object getValue() {
    return firstName;
  }

  /** {@inheritDoc} */
  @Override
  public boolean isObjectIDValue() {
    // A first name is plain text, never an object ID.
    return false;
  }

  /** {@inheritDoc} */
  @Override
  protected String getPersistentValue() {
    // Returned unchanged; a null name yields null.
    return firstName;
  }
}
