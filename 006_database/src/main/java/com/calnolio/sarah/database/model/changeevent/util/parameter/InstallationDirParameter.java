package com.calnolio.sarah.database.model.changeevent.util.parameter;

import com.calnolio.changeevent.server.ChangeEventParameter;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

/**
 * Zeigt das Installationsverzeichnis des Clients.
 */
public class InstallationDirParameter extends ChangeEventParameter {
  private final String directory;

  /**
   * Instanziiert das Objekt mit dem Installationsverzeichnis des Clients.
   *
   * @param directory
   *                      String mit dem Pfad zum Installationsverzeichnis.
   */
  public InstallationDirParameter(String directory) {
    // The path is stored and persisted unchanged. Passing the persisted form back here yields an
    // equal parameter.
    super(1039);
    this.directory = directory;
  }

  /**
   * Spaltenüberschrift.
   */
  @NotNull
  @Override
  public Data getColumnHeader() {
    return UIText.DE("Installations-Verzeichnis");
  }

  /**
   * Spaltenschlüssel
   */
  @Override
  public Object getColumnKey() {
    return "installationDirColumnKey";
  }

  /**
   * Liefert das Installationsverzeichnis.
   */
  @Override
  public Object getValue() {
    return directory;
  }

  /**
   * Der Wert ist ein beliebiger String, keine Oid.
   */
  @Override
  public boolean isObjectIDValue() {
    return false;
  }

  /** {@inheritDoc} */
  @Override
  protected String getPersistentValue() {
    return directory;
  }
}
