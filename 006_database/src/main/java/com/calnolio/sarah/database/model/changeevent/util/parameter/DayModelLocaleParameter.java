package com.calnolio.sarah.database.model.changeevent.util.parameter;

import com.calnolio.lisa.time.LisaTimeLegacyUtil;
import com.calnolio.sarah.database.model.attribute.PersistentAttribute;

import ln.base_data.i18n.UIText;
import ln.base_data.time.point.Date;

import org.jetbrains.annotations.NotNull;

/**
 * {@link ChangeEventParameter}-Subklasse für ModelLocale IntegerAttribute, die ein LisaTime-kodiertes Datum representieren.
 *
 */
public class DayModelLocaleParameter extends AbstractModelLocalParameter {
  
  @NotNull
  private final Date day; // Date.NIL steht für einen leeren Wert
  
  /**
   * Constructor für die Speicherung in entsprechenden Events
   * @param pa Attribute, das Gegenstand des Events ist.
   * @param value ModelLocal encodierter Wert
   */
  public DayModelLocaleParameter(PersistentAttribute pa, Long value) {
    super(pa, 1021);
    // Null maps to Date.NIL. intValue keeps only the low 32 bits of the long, so the encoded day
    // must fit in an int.
    this.day = value != null ? LisaTimeLegacyUtil.decodeDayToDate(value.intValue()) : Date.NIL;
  }

  /**
   * Constructor für das Lesen aus der Persistenz
   * @param valueString Content aus der Persistenz
   */
  public DayModelLocaleParameter(String valueString)  {
    super(valueString, 1021);    
    // Decodes the text after the divider. For an empty day that part is null, because split drops
    // the empty trailing string.
    this.day = LisaTimeLegacyUtil.decodeDayToDate(getValueStringFromPersistent(valueString));
  }

  /**
   * Liefert das Datum oder einen Platzhalter
   * @return Datum oder String
   */
  @Override
  public Object getValue() {
    return !this.day.isNIL() ? this.day : UIText.DE("[leer]");
  }

  /** {@inheritDoc} */
  @Override
  protected String getModelLocalPersistentValue() {
    // An empty day is written as an empty value part, which reads back as no value after
    // splitting.
    return !this.day.isNIL() ? Long.toString(day.getDateAsInteger()) : ""; 
  }
}
