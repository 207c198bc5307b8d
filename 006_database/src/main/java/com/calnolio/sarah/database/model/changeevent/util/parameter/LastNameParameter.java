package com.calnolio.sarah.database.model.changeevent.util.parameter;

import com.calnolio.changeevent.server.ChangeEventParameter;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

/**
 * Nachnamen als Parameter für ein Änderungsprotokolleintrag.
 *
 */
public final class LastNameParameter extends ChangeEventParameter {
  private final String lastName;
  
  /**
   * Instanziiert das Objekt mit dem gegebenen Nachnamen.
   *
   * @param lastName der Nachname.
   */
  public LastNameParameter(String lastName) {
    // The last name is stored and persisted unchanged. Passing the persisted form back here yields
    // an equal parameter.
    super(1006);
    this.lastName = lastName;
  }

  /**
   * Spaltenüberschrift.
   */
  @NotNull
  @Override
  public Data getColumnHeader() {
    return UIText.DE("Nachname");
  }

  /**
   * Spaltenschlüssel.
   */
  @Override
  public Object getColumnKey() {
    return "lastNameParameterColumnKey";
  }

  /**
   * Liefert den Nachnamen.
   */
  @Override
  public Object getValue() {
    return lastName;
  }

  /** {@inheritDoc} */
  @Override
  public boolean isObjectIDValue() {
    return false;
  }

  /** {@inheritDoc} */
  @Override
  protected String getPersistentValue() {
    return lastName;
  }
}
