/*
 * Carries a computer name in a change event. The constructor keeps the string as given; it is
 * shown as the value under a fixed column key and the "Computer" header, and persisted unchanged,
 * so stored content can be passed straight back to the same constructor.
 */
package com.calnolio.sarah.database.model.changeevent.util.parameter;

import com.calnolio.changeevent.server.ChangeEventParameter;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

/**
 * Stellt einen Computernamen zur Verfügung.
 */
public final class ComputerParameter extends ChangeEventParameter {
  private final String computerName;
  
  /**
   * Initialisiert diesen Parameter mit dem übergebenen Namen.
   *
   * @param computerName Computername.
   */
  public ComputerParameter(String computerName) {
    // Tags the instance with this class's fixed parameter type code before the name is stored.
    super(1017);
    this.computerName = computerName;
  }

  /** {@inheritDoc} */
  @Override
  public Object getColumnKey() {
    return "computerParameterColumnKey";
  }

  /** {@inheritDoc} */
  @Override
  public Object getValue() {
    return computerName;
  }

  /** {@inheritDoc} */
  @Override
  public boolean isObjectIDValue() {
    // The name is free text, not an object ID.
    return false;
  }

  /** {@inheritDoc} */
  @NotNull
  @Override
  public Data getColumnHeader() {
    return UIText.DE("Computer");
  }

  /** {@inheritDoc} */
  @Override
  protected String getPersistentValue() {
    // Written without any encoding, so a null name stays null here.
    return computerName;
  }
}
