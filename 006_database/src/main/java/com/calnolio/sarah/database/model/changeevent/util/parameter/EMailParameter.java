/*
 * Carries an e-mail address in a change event: the constructor keeps the string as given, which is
 * then shown as the value under a fixed key and the "E-Mail" header and persisted unchanged, so
 * the stored text can rebuild an equal instance.
 */
package com.calnolio.sarah.database.model.changeevent.util.parameter;

import com.calnolio.changeevent.server.ChangeEventParameter;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

/**
 * EMail-Adresse als Parameter.
 */
public class EMailParameter extends ChangeEventParameter {
  private final String email;
  
  /**
   * Instanziiert das Objekt mit einer Emailadresse.
   *
   * @param email E-Mail-Adresse
   */
  public EMailParameter(String email) {
    super(1038);
    this.email = email;
  }

  /**
   * Spaltenüberschrift.
   */
  @NotNull
  @Override
  public Data getColumnHeader() {
    return UIText.DE("E-Mail");
  }

  /**
   * Spaltenschlüssel.
   */
  @Override
  public Object getColumnKey() {
    return "emailAddressColumnKey";
  }

  /**
   * Liefert die E-Mail-Adresse.
   */
  @Override
  public Object getValue() {
    return email;
  }

  /** {@inheritDoc} */
  @Override
  public boolean isObjectIDValue() {
    return false;
  }

  /** {@inheritDoc} */
  @Override
  protected String getPersistentValue() {
    // The address is neither checked nor reformatted; the persisted form equals the displayed
    // value.
    return email;
  }
}
