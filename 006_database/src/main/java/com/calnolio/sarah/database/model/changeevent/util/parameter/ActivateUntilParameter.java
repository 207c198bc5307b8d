package com.calnolio.sarah.database.model.changeevent.util.parameter;

import com.calnolio.changeevent.server.ChangeEventParameter;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_data.time.TimeUtil;
import ln.base_data.time.point.DateTime;

import org.jetbrains.annotations.NotNull;

/**
 * Parameter für den Zeitpunkt, bis zu dem ein Client aktiviert ist.
 * @deprecated
 */
@Deprecated
public final class ActivateUntilParameter extends ChangeEventParameter {
  private final DateTime activeUntil;  
  
  /**
   * Instanziiert das Objekt mit dem vorgegebenen Datum.
   *
   * @param activeUntil bis wann der Client aktiviert ist.
   */
  public ActivateUntilParameter(DateTime activeUntil) {
    // Both constructors pass type code 1001, so written and decoded instances have the same type.
    super(1001);
    this.activeUntil = activeUntil;
  }

  /**
   * Decoding constructor
   * @param persistentValue persisted representations
   */
  public ActivateUntilParameter(String persistentValue){
   super(1001);
   // Inverse of getPersistentValue: the stored legacy long is read as UTC and converted to local
   // date time. Non-numeric text throws NumberFormatException.
   activeUntil = TimeUtil.legacyLongToUTC(Long.parseLong(persistentValue)).toLocalDateTime();
  }

  /**
   * Spaltenüberschrift.
   */
  @NotNull
  @Override
  public Data getColumnHeader() {
    return UIText.DE("Aktiviert bis");
  }

  /**
   * Spaltenschlüssel.
   */
  @Override
  public Object getColumnKey() {
    return "activateUntilParameterColumnKey";
  }

  /**
   * Liefert die Uhrzeit der Freischaltung im Format hh:mm.
   */
  @Override
  public Object getValue() {
    // Only the time of day is shown, each part padded to two digits, e.g. 9:05 becomes "09:05".
    final String hours = (activeUntil.getTimeOfDay().getHours() < 10 ? "0" : "") + activeUntil.getTimeOfDay().getHours();
    final String minutes = (activeUntil.getTimeOfDay().getMinutes() < 10 ? "0" : "") + activeUntil.getTimeOfDay().getMinutes();
    return UIText.textDE("CalnoLioConsultant bis %1:%2h freigeschaltet").param("%1", Text.valueOf(hours)).param("%2", Text.valueOf(minutes)).build();
  }

  /** {@inheritDoc} */
  @Override
  public boolean isObjectIDValue() {
    return false;
  }

  /** {@inheritDoc} */
  @Override
  protected String getPersistentValue() {
    // Persisted in UTC rather than local time, which is why decoding converts back.
    return Long.toString(TimeUtil.legacyUTCToLong(activeUntil.toUTC()));
  }
}
