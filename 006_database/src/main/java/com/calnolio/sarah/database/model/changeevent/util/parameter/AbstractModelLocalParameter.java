package com.calnolio.sarah.database.model.changeevent.util.parameter;

import com.calnolio.changeevent.database.model.ChangeEventManager;
import com.calnolio.changeevent.server.ChangeEventParameter;
import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.server.modelaccess.IdentifiableNotFoundException;
import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.sarah.database.model.attribute.PersistentAttribute;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

/**
 * Superklasse für alle {@link ChangeEventParameter}, bei denen der Spaltenkey
 * nicht hardcodiert sondern dynamisch zur Laufzeit über ein gespeichertes
 * {@link PersistentAttribute} ermittelt werden soll. Die Betreffenden
 * subclasses müssen folgende Signatur haben:
 * <blockquote>
 * <pre>
 * // reading constructor for the given (sub)class.
 * subclass(String persistent) { super(persistent, ChangeEventParameter.MagicNumber); }
 * // writing constructor for the given (sub)class.
 * subclass(PersistentAttribute attribute, Object value) { super(attribute, ChangeEventParameter.MagicNumber); }
 * // no getter methods for the value here! getValue() must be overridden brand new in all instances.
 * </pre>
 * </blockquote>
 */

public abstract class AbstractModelLocalParameter extends ChangeEventParameter {
  /**
   * designates the boundary for separating objectID and persistent value
   * here...
   */
  private static final String DIVIDER = "___ModelLocalParameterDivider___";

  /**
   * Oid for the {@link PersistentAttribute} instance referenced by this Instance.
   * May or may not still exist in the database at runtime, depending on
   * deletion of the attribute.
   */
  private final long attributeOid;

  /**
   * Subclass constructor for writing fresh data to the db.
   * @param pa Attribute to restore column header from
   * @param parameterType MagicNumber of subclass to instantiate
   */

  public AbstractModelLocalParameter(PersistentAttribute pa, int parameterType) {
    // Only the attribute's oid is kept. The key is looked up again each time a header or column
    // key is needed. pa must not be null.
    super(parameterType);
    this.attributeOid = pa.getObjectID();
  }

  /**
   * Subclass decoding constructor
   * @param persistent content from database
   * @param parameterType MagicNumber of subclass to instantiate
   */
  protected AbstractModelLocalParameter(String persistent, int parameterType) {
    super(parameterType);
    // The oid comes from the text before the first divider, so it can be read even when the value
    // part is empty.
    this.attributeOid = parseObjectID(persistent);
  }

  /**
   * Extracts the attributeOid for this instance
   * @param persistent persistent Content
   * @return the extracted oid
   */
  private static long parseObjectID(String persistent) {
    // The divider holds only letters and underscores, so split treats it as a literal. Example:
    // "4711___ModelLocalParameterDivider___true" gives oid 4711. A non-numeric prefix makes
    // Long.valueOf throw NumberFormatException.
    String[] splitted = persistent.split(DIVIDER);
    return Long.valueOf(splitted[0]);
  }

  /**
   * Extracts the actual value string for later decoding according to type
   * @param persistent persistent Value
   * @return the value part, or null if there is none
   */
  protected static String getValueStringFromPersistent(String persistent) {
    // split drops trailing empty strings. An empty value part ("4711" followed by the divider)
    // therefore gives one element.
    String[] splitted = persistent.split(DIVIDER);
    String result = null;

    // Anything other than exactly two parts returns null. That covers a missing value part and a
    // value that itself contains the divider.
    if (splitted.length == 2) {
      result = splitted[1];
    }
    return result;
  }

  /**
   * Ensures that the value does not contain the divider
   * @param persistent Content
   */
  protected static void validateValue(String persistent) {
    // A divider inside the value would split the persisted text into more than two parts, and the
    // value would decode as null. Null passes this check.
    if (persistent != null && persistent.contains(DIVIDER)) {
      throw new IllegalUserActionException(UIText.textDE("Der Wert darf die Zeichenkette '%1' nicht enthalten").param("%1", Text.valueOf(DIVIDER)).build());
    }
  }

  @Override
  @NotNull
  public Data getColumnHeader() {
    // Resolved on every call, so a renamed attribute shows its current key.
    return Text.safeValueOf(getPersistentAttributeKey());
  }

  /**
   * Final: the column key is always the attribute key and cannot be overridden.
   */
  @Override
  public final Object getColumnKey() {
    return getPersistentAttributeKey();
  }

  @Override
  public final boolean isObjectIDValue() {
    return false;
  }

  @Override
  public final boolean isHiddenParameter() {
    return false;
  }

  /**
   * Returns the {@link PersistentAttribute#getKey()} retrieved from the db at oid <code>attributeOid</code>.
   * If attribute has since been deleted, the key is searched via the {@link ChangeEventManager} instead.
   * @return the retrieved key
   */
  protected final String getPersistentAttributeKey() {
    // Only IdentifiableNotFoundException falls back to the audit search. Other failures propagate
    // to the caller.
    try {
      final Identifiable identifiable = IdentifiableManager.current().getIdentifiable(attributeOid);
      // This exception is not caught below, so a non-attribute at this oid fails the call.
      if (!(identifiable instanceof PersistentAttribute)) {
        throw new IllegalArgumentException("snh: Identifiable is no PersistentAttribute. OID: " + attributeOid);
      }
      return ((PersistentAttribute)identifiable).getKey();
    } catch (IdentifiableNotFoundException e) {
      // Attribut wurde seitdem gelöscht, ermittle Key aus dem noch gespeicherte
      // Audit-Informationen
      return ChangeEventManager.current().doSearchKeyForDeletedPersistentAttribute(attributeOid);

    }
  }

  /** {@inheritDoc} */
  @Override
  protected final String getPersistentValue() {
    // The layout is oid, then divider, then value, e.g. 4711 + DIVIDER + "true". parseObjectID and
    // getValueStringFromPersistent rely on this order.
    return attributeOid + DIVIDER + getModelLocalPersistentValue();
  }

  /**
   * Getter for the model local (textual) persistent value here
   * @return the locally synthesized persistent value
   */
  protected abstract String getModelLocalPersistentValue();
}
