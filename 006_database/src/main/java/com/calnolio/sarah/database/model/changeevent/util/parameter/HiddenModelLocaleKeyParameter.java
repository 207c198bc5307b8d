package com.calnolio.sarah.database.model.changeevent.util.parameter;

import com.calnolio.changeevent.server.ChangeEventParameter;

import ln.base_data.Data;
import ln.base_data.text.Text;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

/** Parameter zur Ablage von Merkmalsschlüsseln für noch nicht/nicht mehr vorhandene ModelLocale Attribute */

public class HiddenModelLocaleKeyParameter extends ChangeEventParameter {

  private final String key;

  /**
   * Constructor für die Persistierung
   * @param key Der Attributkey gemäß PersistentAttribute.getKey()
   */
  public HiddenModelLocaleKeyParameter(String key) {
    super(1026);
    // The key is stored after XMLUtil.enhanceName. getValue and the persisted value therefore
    // return the converted name, not the raw argument.
    this.key = XMLUtil.enhanceName(key);
  }

  @Override
  public boolean isHiddenParameter() {
    // Hidden parameters need no display column, hence the empty header and null column key below.
    return true;
  }

  /** Leere Spaltenüberschrift */
  @NotNull
  @Override
  public Data getColumnHeader() {
    return Text.NIL;
  }

  /** Dummy-Key */
  @Override
  public Object getColumnKey() {
    return null;
  }

  /** Gibt den internen Schlüssel zurück */
  @Override
  public Object getValue() {
    return this.key;
  }

  /** {@inheritDoc} */
  @Override
  public boolean isObjectIDValue() {
    return false;
  }

  /* Persistiert den  Schlüssel */
  @Override
  protected String getPersistentValue() {
    return this.key;
  }
}
