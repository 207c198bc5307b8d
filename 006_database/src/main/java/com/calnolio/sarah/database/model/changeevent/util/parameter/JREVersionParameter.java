package com.calnolio.sarah.database.model.changeevent.util.parameter;

import com.calnolio.changeevent.server.ChangeEventParameter;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

/**
 * Stellt die installierte Java Runtime Version in einem ChangeEvent zur Verfügung.
 */
public class JREVersionParameter extends ChangeEventParameter {
  private final String version;

  /**
   * Initialisiert den Parameter mit der Version, die als String vorliegen muss.
   *
   * @param version
   *          ein String mit der JRE Version des Clients.
   */
  public JREVersionParameter(String version) {
    // The version string is stored and persisted unchanged. Passing the persisted form back here
    // yields an equal parameter.
    super(1032);
    this.version = version;
  }

  /**
   * Spaltenüberschrift.
   */
  @NotNull
  @Override
  public Data getColumnHeader() {
    return UIText.GLOBAL("java.version");
  }

  /**
   * Spaltenschlüssel.
   */
  @Override
  public Object getColumnKey() {
    return "jreVersionParameterColumnKey";
  }

  /**
   * Liefert die JRE Version.
   */
  @Override
  public Object getValue() {
    return version;
  }

  /** {@inheritDoc} */
  @Override
  public boolean isObjectIDValue() {
    return false;
  }

  /** {@inheritDoc} */
  @Override
  protected String getPersistentValue() {
    return version;
  }
}
