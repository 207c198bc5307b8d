package com.calnolio.sarah.database.model.changeevent.util.parameter;

import com.calnolio.changeevent.server.ChangeEventParameter;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_encode.Encodings;

import org.jetbrains.annotations.NotNull;

/**
 * Parameter zur Speicherung von Bemerkungen.
 *
 */
public final class DescriptionParameter extends ChangeEventParameter {
  private final UITextBlock description;
  
  /**
   * Instanziiert das Objekt mit der vorgegebenen Bemerkung.
   *
   * @param description Bemerkung.
   */
  public DescriptionParameter(@NotNull UITextBlock description) {
    super(1029);
    this.description = description;
  }

  /**
   * Decoding constructor
   * @param persistentValue persisted representation
   */
  public DescriptionParameter(String persistentValue) {
    super(1029);
    // Inverse of getPersistentValue. The decoded object is cast, so XML holding anything other
    // than a UITextBlock throws ClassCastException.
    this.description = (UITextBlock) Encodings.decodeFromXML(persistentValue);
  }

  /**
   * Bemerkung.
   */
  @NotNull
  @Override
  public Data getColumnHeader() {
    return UIText.DE("Bemerkung");
  }

  /** {@inheritDoc} */
  @Override
  public boolean isObjectIDValue() {
    return false;
  }

  /**
   * Spaltenschlüssel.
   */
  @Override
  public Object getColumnKey() {
    return "descriptionParameterColumnKey";
  }

  /**
   * Liefert die Bemerkung.
   */
  @Override
  public Object getValue() {
    return description;
  }

  /** {@inheritDoc} */
  @Override
  protected String getPersistentValue() {
    // The whole UITextBlock is written as XML so that the decoding constructor can restore the
    // same object type.
    return Encodings.encodeToXML(description);
  }
}
