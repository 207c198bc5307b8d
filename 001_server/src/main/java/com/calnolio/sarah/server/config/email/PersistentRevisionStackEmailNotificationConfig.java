/*
 * Holds the revision-stack email notification settings: a list of non-negative revision thresholds
 * and a reset flag, stored at slots 3 and 4 after the superclass's slots. Construction checks that
 * the type is REVISION_STACK and validates the thresholds. Later reads and changes go through the
 * current Transaction. Values move to and from the settings panel through maps keyed by the type,
 * to and from XML attributes, and into a plain RevisionStackEmailNotificationConfig by
 * toSimpleConfig.
 */
package com.calnolio.sarah.server.config.email;

import com.calnolio.base.sugar.ShouldNeverHappenException;
import com.calnolio.sarah.shared.misc.EmailNotificationType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.imdb.Persistent;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.persistent.collections.PersistentArrayList;
import ln.imdb.persistent.collections.PersistentList;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

@Persistent
public final class PersistentRevisionStackEmailNotificationConfig extends PersistentEmailNotificationConfig implements DefaultObjectGraphMember {

  private static final int MIN_THRESHOLD = 0;
  private static final String THRESHOLDS_KEY = "thresholds";
  private static final String RESET_ACTIVATED_KEY = "resetEmailNotificationActivated";

  /**
   * Indices relative to this class; readField and writeField add 3, so thresholds is slot 3 and
   * the reset flag is slot 4.
   */
  private static final int THRESHOLDS_INDEX = 0;
  private static final int RESET_ACTIVATED_INDEX = 1;

  private PersistentList<Integer> thresholdList;

  private boolean resetActivated;

  /**
   * checkType runs inside the super call, so a wrong type throws before anything is written; the
   * thresholds are validated before they are passed to a new PersistentArrayList.
   */
  PersistentRevisionStackEmailNotificationConfig(@NotNull EmailNotificationType type, boolean emailNotificationActivated,
                                                 @NotNull String emailRecipients, @NotNull List<Integer> thresholds,
                                                 boolean resetEmailNotificationActivated) {
    super(checkType(type), emailNotificationActivated, emailRecipients);
    Transaction transaction = Transaction.current();
    writeField(new PersistentArrayList<>(validateThresholds(thresholds)), THRESHOLDS_INDEX, transaction);
    writeField(resetEmailNotificationActivated, RESET_ACTIVATED_INDEX, transaction);
  }

  /**
   * The superclass reads its part of the element first; readLNElement then fills the two own slots
   * from the same element's attributes.
   */
  PersistentRevisionStackEmailNotificationConfig(@NotNull LNElement lnElement) {
    super(lnElement);
    readLNElement(lnElement);
  }

  public PersistentRevisionStackEmailNotificationConfig(LogConstructorElement element) {
    super(element);
  }

  public PersistentRevisionStackEmailNotificationConfig(InstanceConstructorElement element) {
    super(element);
  }

  /**
   * Returns a new ArrayList of the stored values, so changing the result does not touch the
   * persistent list.
   */
  @NotNull
  public List<Integer> getThresholds() {
    Transaction transaction = Transaction.current();
    return new ArrayList<>((PersistentList<Integer>) readField(THRESHOLDS_INDEX, transaction));
  }

  public boolean isResetEmailNotificationActivated() {
    Transaction transaction = Transaction.current();
    return (Boolean) readField(RESET_ACTIVATED_INDEX, transaction);
  }

  @NotNull
  @Override
  EmailNotificationConfig toSimpleConfig() {
    return new RevisionStackEmailNotificationConfig(isNotificationActivated(), getRecipients(), getThresholds(), isResetEmailNotificationActivated());
  }

  /**
   * Adds the thresholds and the reset flag under keys supplied by the notification type, in a new
   * HashMap so the superclass's map is not modified.
   */
  @Override
  public @NotNull Map<String, Object> getPanelData() {
    Map<String, Object> result = new HashMap<>(super.getPanelData());
    result.put(getType().thresholdsKey(), getThresholds());
    result.put(getType().resetNotificationActivatedKey(), isResetEmailNotificationActivated());
    return result;
  }

  /**
   * Absent keys become an empty threshold list and a false reset flag, and a value of the wrong
   * type fails with ClassCastException. super.setPanelData runs first, so a rejected threshold
   * list leaves the superclass values already written.
   */
  @Override
  public void setPanelData(@NotNull Map<String, Object> map) {
    Transaction transaction = Transaction.current();
    super.setPanelData(map);
    List<Integer> thresholds = Objects.requireNonNullElse((List<Integer>) map.get(getType().thresholdsKey()), new ArrayList<>());
    writeField(new PersistentArrayList<>(validateThresholds(thresholds)), THRESHOLDS_INDEX, transaction);
    writeField(Objects.requireNonNullElse((Boolean) map.get(getType().resetNotificationActivatedKey()), false),
        RESET_ACTIVATED_INDEX, transaction);
  }

  /**
   * Adds the thresholds, each turned to text by String::valueOf and joined by XMLUtil, and the
   * reset flag; readLNElement parses the same attribute names.
   */
  @Override
  @NotNull
  LNElement toLNElement() {
    Transaction transaction = Transaction.current();
    LNElement lnElement = super.toLNElement();
    lnElement.setAttribute(THRESHOLDS_KEY, XMLUtil.toString((PersistentList<Integer>) readField(THRESHOLDS_INDEX, transaction), String::valueOf));
    lnElement.setAttribute(RESET_ACTIVATED_KEY, XMLUtil.toString(((Boolean) readField(RESET_ACTIVATED_INDEX, transaction)).booleanValue()));
    return lnElement;
  }

  /**
   * Both sides are read in the caller's current transaction; equality needs the exact same class,
   * equal superclass state, the same reset flag and equal threshold lists.
   */
  @Override
  public boolean equals(Object o) {
    Transaction transaction = Transaction.current();
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;
    PersistentRevisionStackEmailNotificationConfig that = (PersistentRevisionStackEmailNotificationConfig) o;
    return ((Boolean) readField(RESET_ACTIVATED_INDEX, transaction)).booleanValue() == ((Boolean) that.readField(RESET_ACTIVATED_INDEX, transaction)).booleanValue()
        && Objects.equals(readField(THRESHOLDS_INDEX, transaction), that.readField(THRESHOLDS_INDEX, transaction));
  }

  /**
   * Hashes the same values equals compares, so equal objects hash alike.
   */
  @Override
  public int hashCode() {
    Transaction transaction = Transaction.current();
    return Objects.hash(super.hashCode(), readField(THRESHOLDS_INDEX, transaction), readField(RESET_ACTIVATED_INDEX, transaction));
  }

  @Override
  public String toString() {
    Transaction transaction = Transaction.current();
    return "PersistentRevisionStackEmailNotificationConfig{" +
        "type=" + getType() +
        ", emailNotificationActivated=" + isNotificationActivated() +
        ", emailRecipients='" + getRecipients() + '\'' +
        ", thresholds=" + readField(THRESHOLDS_INDEX, transaction) +
        ", resetEmailNotificationActivated=" + readField(RESET_ACTIVATED_INDEX, transaction) +
        '}';
  }

  /**
   * Throws IllegalArgumentException for every type other than REVISION_STACK.
   */
  @NotNull
  private static EmailNotificationType checkType(@NotNull EmailNotificationType type) {
    if (type != EmailNotificationType.REVISION_STACK) {
      throw new IllegalArgumentException("Unsupported type: " + type);
    }
    return type;
  }

  /**
   * Throws ShouldNeverHappenException at the first value below 0, so [3, -1] fails on -1, and a
   * null entry fails on unboxing with NullPointerException. The same list is returned.
   */
  @NotNull
  private static List<Integer> validateThresholds(@NotNull List<Integer> thresholds) {
    thresholds.forEach(i -> {
      if (i < MIN_THRESHOLD) throw new ShouldNeverHappenException(String.format("%d is no permitted value for the number of revisions. The minimum value is %d.", i, MIN_THRESHOLD));
    });
    return thresholds;
  }

  /**
   * A missing or blank thresholds attribute gives an empty list; otherwise XMLUtil parses each
   * entry with Integer.valueOf into a PersistentArrayList. A missing reset attribute reads as
   * false.
   */
  private void readLNElement(@NotNull LNElement lnElement) {
    Transaction transaction = Transaction.current();
    String thresholds = XMLUtil.getString(lnElement, THRESHOLDS_KEY, "");
    if (thresholds.isBlank()) {
      writeField(new PersistentArrayList<>(), THRESHOLDS_INDEX, transaction);
    } else {
      writeField(XMLUtil.collectionFromString(thresholds, Integer::valueOf, Collectors.toCollection(PersistentArrayList::new)),
          THRESHOLDS_INDEX, transaction);
    }
    writeField(XMLUtil.getBoolean(lnElement, RESET_ACTIVATED_KEY, false), RESET_ACTIVATED_INDEX, transaction);
  }

  // Index-based field access used by the persistence layer; the first three indices belong to the superclass.
  @Override
  public Object _ln_getFieldValue(int index) {
    // Index 3 maps to thresholdList and index 4 to resetActivated; for example, index 4 gives case
    // 4 - 3 = 1.
    if (index < 3) {
      return super._ln_getFieldValue(index);
    }
    switch (index - 3) {
      case 0:
        return thresholdList;
      case 1:
        return resetActivated;
      default:
        throw new IllegalStateException("wrong index: " + index);
    }
  }

  @Override
  public void _ln_setFieldValue(int index, Object value) {
    // Lower indices go to the superclass; assigning a null to resetActivated throws
    // NullPointerException on unboxing.
    if (index < 3) {
      super._ln_setFieldValue(index, value);
      return;
    }
    switch (index - 3) {
      case 0:
        thresholdList = (PersistentList<Integer>) value;
        return;
      case 1:
        resetActivated = (Boolean) value;
        return;
      default:
        throw new IllegalStateException("wrong index: " + index);
    }
  }

  @Override
  public int _ln_getFieldCount() {
    return 5;
  }

  @Override
  public String _ln_getFieldName(int index) {
    if (index < 3) {
      return super._ln_getFieldName(index);
    }
    switch (index - 3) {
      case 0:
        return "thresholds";
      case 1:
        return "resetEmailNotificationActivated";
      default:
        throw new IllegalStateException("wrong index: " + index);
    }
  }

  @Override
  public boolean _ln_isSwappedField(int index) {
    // Both own slots are held directly, not in swap storage.
    if (index < 3) {
      return super._ln_isSwappedField(index);
    }
    switch (index - 3) {
      case 0:
      case 1:
        return false;
      default:
        throw new IllegalStateException("wrong index: " + index);
    }
  }

  /**
   * Adds the three-slot superclass offset, so relative indices 0 and 1 reach slots 3 and 4 in the
   * change manager.
   */
  private Object readField(int index, Transaction transaction) {
    return _ln_getChangeManager(transaction).getFieldValue(this, index + 3, transaction);
  }

  private void writeField(Object value, int index, Transaction transaction) {
    _ln_getChangeManager(transaction).setFieldValue(this, index + 3, value, transaction);
  }

  private Object readSwapField(int index, Transaction transaction) {
    return transaction.readSwapData(this, index + super._ln_getFieldCount());
  }

  private void writeSwapField(Object value, int index, Transaction transaction) {
    transaction.writeSwapData(this, index + super._ln_getFieldCount(), (Data) value);
  }

}
