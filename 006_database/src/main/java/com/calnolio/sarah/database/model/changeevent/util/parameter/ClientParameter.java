package com.calnolio.sarah.database.model.changeevent.util.parameter;

import com.calnolio.changeevent.server.ChangeEventParameter;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

/**
 * Parameter für die Art des Clients.
 */
public final class ClientParameter extends ChangeEventParameter {
  private final byte client;
  
  /**
   * Instanziiert das Objekt mit dem vorgegebenen Client.
   *
   * @param client der Client.
   */
  public ClientParameter(byte client) {
    super(1002);
    this.client = client;
  }

  /**
   * Decoding constructor
   * @param persistentValue persisted representation
   */
  public ClientParameter(String persistentValue) {
    super(1002);
    // Byte.parseByte accepts only -128 to 127. Anything else throws NumberFormatException.
    this.client = Byte.parseByte(persistentValue);
  }

  /**
   * Spaltenüberschrift.
   */
  @NotNull
  @Override
  public Data getColumnHeader() {
    return UIText.DE("Client");
  }

  /**
   * Spaltenschlüssel.
   */
  @Override
  public Object getColumnKey() {
    return "clientParameterColumnKey";
  }

  /**
   * Liefert den Namen des Clients.
   * @throws IllegalStateException falls der Client unbekannt ist.
   */
  @Override
  public Object getValue() {
    // Only client 1 has a name. Any other byte persists and decodes without error but throws here
    // when displayed.
    switch (client) {
    case 1:  return UIText.GLOBAL("CalnoLio.Financial Client");
    default: throw new IllegalStateException("snh: unknown client");
    }
  }

  /** {@inheritDoc} */
  @Override
  public boolean isObjectIDValue() {
    return false;
  }

  /** {@inheritDoc} */
  @Override
  protected String getPersistentValue() {
    // Decimal text of the byte, e.g. 1 becomes "1", which the decoding constructor reads back.
    return Byte.toString(client);
  }
}
