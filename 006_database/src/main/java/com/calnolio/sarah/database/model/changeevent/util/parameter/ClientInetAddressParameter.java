package com.calnolio.sarah.database.model.changeevent.util.parameter;

import com.calnolio.changeevent.server.ChangeEventParameter;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

/**
 * Stellt die Internet Adresse eines Clients in einem ChangeEvent zur Verfügung. Die Adresse kann eine IP-Adresse oder
 * ein Hostname sein. 
 */
public class ClientInetAddressParameter extends ChangeEventParameter {
  private final String address;
  
  /**
   * Initialisiert den Parameter mit der Adresse, die als String vorliegen muss.
   *
   * @param address ein String mit der IP Adresse des Clients.
   */
  public ClientInetAddressParameter(String address) {
    // The address, IP or host name, is stored and persisted unchanged. Passing the persisted form
    // back here yields an equal parameter.
    super(1037);
    this.address = address;
  }

  /**
   * Spaltenüberschrift.
   */
  @NotNull
  @Override
  public Data getColumnHeader() {
    // Same header as ClientParameter, but the column key differs.
    return UIText.DE("Client");
  }

  /**
   * Spaltenschlüssel.
   */
  @Override
  public Object getColumnKey() {
    return "clientInetAddressColumnKey";
  }

  /**
   * Liefert die Adresse.
   */
  @Override
  public Object getValue() {
    return address;
  }

  /** {@inheritDoc} */
  @Override
  public boolean isObjectIDValue() {
    return false;
  }

  /** {@inheritDoc} */
  @Override
  protected String getPersistentValue() {
    return address;
  }
}
