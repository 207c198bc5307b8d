/*
 * Persists one delayed-execution parameter, a configuration type and a localized action name, as a
 * transactional object. It can be built from an XML element, from a transient
 * SchedulableRequestMethodParameter, or by the two restore constructors. getType, getActionName,
 * toTransient and getLNElement read the stored values back through readField, which goes to the
 * transaction's change manager rather than to the Java fields. The _ln_ methods expose those Java
 * fields to the persistence layer by field index.
 */
package com.calnolio.sarah.database.model.delayedexecution;

import com.calnolio.sarah.shared.delayedExecution.DelayedExecutionConfigurationType;
import com.calnolio.sarah.shared.delayedExecution.ParameterList;
import com.calnolio.sarah.shared.delayedExecution.SchedulableRequestMethodParameter;

import java.util.Optional;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_encode.Encodings;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public class DefaultParameterConfiguration extends DefaultPersistentObject 
                                   implements ParameterConfiguration, DefaultObjectGraphMember {

  /**
   * Java-side copies of the two persisted values; only the _ln_ accessors touch them, while the
   * getters read through the change manager.
   */
  @NotNull private DelayedExecutionConfigurationType type;
  @NotNull private UIText actionName;

  // Indices of the persistent fields
  private static int typeIndex = 0;
  private static int actionNameIndex = 1;
  private static int ownFieldCount = 2;

  public DefaultParameterConfiguration(LNElement element) {
    // Both values are written in the caller's current transaction, so this constructor needs one
    // to be active.
    Transaction txn = Transaction.current();

    String typeAttribute = XMLUtil.getString(element, "type");
    DelayedExecutionConfigurationType type =
        DelayedExecutionConfigurationType.safeValueOf(typeAttribute);
    writeField(type, typeIndex, txn);

    UIText actionName;
    String actionNameAttribute = XMLUtil.getString(element, "actionName");
    // An empty actionName attribute falls back to a fixed German label instead of being decoded.
    if(actionNameAttribute.isEmpty()) {
      actionName = UIText.DE("Unbekannte Aktion");
    }
    else {
      // The decoded object must be a UIText, or the cast throws ClassCastException.
      actionName = (UIText) Encodings.decodeFromXML(actionNameAttribute);
    }
    writeField(actionName, actionNameIndex, txn);
  }

  public DefaultParameterConfiguration(@NotNull SchedulableRequestMethodParameter parameter) {
    // Copies both values from the transient parameter; toTransient builds the same kind of object
    // back from them.
    Transaction txn = Transaction.current();
    writeField(parameter.getType(), typeIndex, txn);
    writeField(parameter.getActionName(), actionNameIndex, txn);
  }

  @Override
  public final @NotNull DelayedExecutionConfigurationType getType() {
    Transaction txn = Transaction.current();
    return (DelayedExecutionConfigurationType) readField(typeIndex, txn);
  }

  public @NotNull UIText getActionName() {
    Transaction txn = Transaction.current();
    return (UIText) readField(actionNameIndex, txn);
  }

  @Override
  public SchedulableRequestMethodParameter toTransient() {
    Transaction txn = Transaction.current();
    SchedulableRequestMethodParameter transientRepresentation = 
        new SchedulableRequestMethodParameter((DelayedExecutionConfigurationType) readField(typeIndex, txn),
            (UIText) readField(actionNameIndex, txn));
    return transientRepresentation;
  }

  @Override
  public final LNElement getLNElement(String elementName) {
    Transaction txn = Transaction.current();
    LNElement element = new LNElement(elementName);
    // The attribute names match those the XML constructor reads, so an element produced here can
    // be passed back to that constructor.
    element.setAttribute("type", getType().toString());
    element.setAttribute("actionName", Encodings.encodeToXML((UIText) readField(actionNameIndex, txn)));
    // Called last, after both base attributes are set, so a subclass can add further attributes to
    // the element.
    fillLNElement(element);
    return element;
  }

  @Override
  public Optional<ParameterList> getUIRepresentation() {
    // Returns a new, empty ParameterList on every call, whatever the stored values are.
    return Optional.of(new ParameterList());
  }

  /**
   * Hook for subclasses to add further attributes to the element.
   */
  protected void fillLNElement(LNElement element) {}

  public Object _ln_getFieldValue(int index) {
    // Index 0 is the type and index 1 the action name, matching typeIndex and actionNameIndex; any
    // other index throws.
    switch (index) {
      case 0:
        return type;
      case 1:
        return actionName;
      default:
        throw new IllegalStateException("wrong index: " + index);
    }
  }

  public void _ln_setFieldValue(int index, Object value) {
    switch (index) {
      case 0:
        type = (DelayedExecutionConfigurationType) value;
        return;
      case 1:
        actionName = (UIText) value;
        return;
      default:
        throw new IllegalStateException("wrong index: " + index);
    }
  }

  @Override
  public int _ln_getFieldCount() {
    // One count for each of the two persisted fields, type and actionName.
    return 2;
  }

  public String _ln_getFieldName(int index) {
    switch (index) {
      case 0:
        return "type";
      case 1:
        return "actionName";
      default:
        throw new IllegalStateException("wrong index: " + index);
    }
  }

  public boolean _ln_isSwappedField(int index) {
    // Neither field is stored as swapped-out data.
    switch (index) {
      case 0:
        return false;
      case 1:
        return false;
      default:
        throw new IllegalStateException("wrong index: " + index);
    }
  }

  private Object readField(int index, Transaction txn) {
    // The offset is 0, so the indices passed here match the _ln_ switch cases directly.
    return _ln_getChangeManager(txn).getFieldValue(this, index + 0, txn);
  }

  private void writeField(Object value, int index, Transaction txn) {
    _ln_getChangeManager(txn).setFieldValue(this, index + 0, value, txn);
  }

  // Access to swapped-out field data
  private Object readSwapData(int index, Transaction txn) {
    return txn.readSwapData(this, index + super._ln_getFieldCount());
  }

  private void writeSwapData(Object value, int index, Transaction txn) {
    txn.writeSwapData(this, index + super._ln_getFieldCount(), (Data) value);
  }

  /**
   * Restore constructors hand the element to the superclass and write no fields themselves.
   */
  public DefaultParameterConfiguration(LogConstructorElement element) {
    super(element);
  }

  public DefaultParameterConfiguration(InstanceConstructorElement element) {
    super(element);
  }

}
