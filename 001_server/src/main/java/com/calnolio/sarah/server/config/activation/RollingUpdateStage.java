/*
 * Holds one stage of a rolling update: its number, the time its allocation window closes, its
 * total and allocated slot counts and, when serial ID checking is on, the serial IDs that took a
 * slot. RollingUpdate creates stages and, inside a write transaction, calls isOpenAt, isFull,
 * didSerialIdAllocatedSlot and allocateSlotForSerialId in that order. Outside the _ln_ methods,
 * the allocated count is read and written only through readField and writeField, while the other
 * fields are set directly in the constructors. saveTo and the LNElement constructor share
 * attribute names, so a stage survives a round trip through XML.
 */
package com.calnolio.sarah.server.config.activation;

import com.calnolio.sarah.server.config.SystemDatabase;

import java.util.List;

import ln.base_data.Data;
import ln.base_data.time.point.UTC;
import ln.base_encode.DecodingException;
import ln.imdb.Persistent;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.persistent.collections.PersistentHashSet;
import ln.imdb.persistent.collections.PersistentSet;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

@Persistent
public final class RollingUpdateStage extends DefaultPersistentObject implements DefaultObjectGraphMember {

  private int number;
  private UTC lifetimeEnd;
  private int totalSlots;
  private int allocatedSlots;
  private PersistentSet<String> slotsAllocatedBySerialIds;

  RollingUpdateStage(int number, @NotNull UTC lifetimeEnd, int totalSlots) {
    // Starts the allocated count at 0 through the change manager, so getAllocatedSlots and isFull
    // have a value before any allocation.
    this.writeField(0, ALLOCATED_SLOTS_INDEX);
    this.slotsAllocatedBySerialIds = new PersistentHashSet<>();
    this.number = number;
    this.lifetimeEnd = lifetimeEnd;
    this.totalSlots = totalSlots;
  }

  RollingUpdateStage(@NotNull LNElement element) {
    this.writeField(0, ALLOCATED_SLOTS_INDEX);
    this.slotsAllocatedBySerialIds = new PersistentHashSet<>();
    // A lifetime end that UTC.TYPE cannot decode is rethrown as IllegalStateException, so a bad
    // stored element stops construction instead of leaving a stage without an end.
    try {
      this.number = XMLUtil.getInteger(element, "currentStageNumber");
      this.lifetimeEnd = (UTC) UTC.TYPE.decode(XMLUtil.getString(element, "currentStageLifetimeEnd"));
      this.totalSlots = XMLUtil.getInteger(element, "currentStageTotalSlots");
      // Replaces the 0 written above with the stored count, which is read independently of the
      // serial ID children.
      this.writeField(XMLUtil.getInteger(element, "currentStageAllocatedSlots"), ALLOCATED_SLOTS_INDEX);
      // Each slotAllocatedBySerialId child adds its text as one serial ID; repeated texts collapse
      // into one set entry.
      for (LNElement slotElement : (List<LNElement>) (List) element.getChildren("slotAllocatedBySerialId")) {
        this.slotsAllocatedBySerialIds.add(slotElement.getValue());
      }
    } catch (DecodingException e) {
      throw new IllegalStateException("Failed to restore 'currentStageLifetimeEnd' element.", e);
    }
  }

  void saveTo(@NotNull LNElement element) {
    // These attribute names must match the ones read by the LNElement constructor.
    element.setAttribute("currentStageNumber", XMLUtil.toString(this.number))
  .setAttribute("currentStageLifetimeEnd", this.lifetimeEnd.encode())
  .setAttribute("currentStageTotalSlots", XMLUtil.toString(this.totalSlots))
  .setAttribute("currentStageAllocatedSlots", XMLUtil.toString((Integer) this.readField(ALLOCATED_SLOTS_INDEX)));
    // Writes one child per recorded serial ID; when the set is empty, as it stays while checking
    // is off, no children are written.
    for (String serialId : this.slotsAllocatedBySerialIds) {
      element.addChild(new LNElement("slotAllocatedBySerialId").setText(serialId));
    }
  }

  int getNumber() {
    assert Transaction.containsTransaction();

    return this.number;
  }

  int getTotalSlots() {
    assert Transaction.containsTransaction();

    return this.totalSlots;
  }

  int getAllocatedSlots() {
    assert Transaction.containsTransaction();

    return (Integer) this.readField(ALLOCATED_SLOTS_INDEX);
  }

  @NotNull
  public UTC getLifetimeEnd() {
    assert Transaction.containsTransaction();

    return this.lifetimeEnd;
  }

  public boolean isFull() {
    assert Transaction.containsTransaction();

    // The stage is full once allocated reaches total: with 5 total slots, the 5th allocation makes
    // isFull true and a 6th request is refused.
    return (Integer) this.readField(ALLOCATED_SLOTS_INDEX) >= this.totalSlots;
  }

  boolean isOpenAt(@NotNull UTC timestamp) {
    assert Transaction.containsTransaction();

    // The comparison is strict: a timestamp equal to lifetimeEnd already counts as closed.
    return timestamp.isBefore(this.lifetimeEnd);
  }

  public boolean didSerialIdAllocatedSlot(@NotNull String serialId) {
    // The set only gains entries from allocateSlotForSerialId while serial ID checking is on, or
    // from stored children.
    return this.slotsAllocatedBySerialIds.contains(serialId);
  }

  void allocateSlotForSerialId(@NotNull String serialId) {
    // Callers must check isFull first, as RollingUpdate.allocateSlot does.
    assert !this.isFull();

    // Reads the count and writes it back plus one, both within the current transaction.
    this.writeField((Integer) this.readField(ALLOCATED_SLOTS_INDEX) + 1, ALLOCATED_SLOTS_INDEX);
    if (ActivationServerConfig.ROLLING_UPDATE_CHECK_SERIAL_ID) {
      this.slotsAllocatedBySerialIds.add(serialId);
    }
  }

  @Override
  public String toString() {
    return SystemDatabase.ensureReadAccessOnSystemIMDB(() ->
        String.format("%d. stage; %s/%d allocated slots; open till %s",
        this.number,
            (Integer) this.readField(ALLOCATED_SLOTS_INDEX),
            this.totalSlots,
            this.lifetimeEnd.toLocalDateTime().encode()));
  }

  // ************* IMDB POJI ************* //

  public RollingUpdateStage(LogConstructorElement lce) {
    super(lce);
  }

  public RollingUpdateStage(InstanceConstructorElement ice) {
    super(ice);
  }

  /**
   * Indices 0 to 4 must match the index constants, _ln_getFieldName and the count of 5; any other
   * index throws IllegalStateException.
   */
  public Object _ln_getFieldValue(int i) {
    Object v;
    switch(i) {
      case   0: v = this.number; break;
      case   1: v = this.lifetimeEnd; break;
      case   2: v = this.totalSlots; break;
      case   3: v = this.allocatedSlots; break;
      case   4: v = this.slotsAllocatedBySerialIds; break;
      default: throw new IllegalStateException("wrong index: "+i);
    }
    return v;
  }

  public void _ln_setFieldValue(int i, Object v) {
    switch(i) {
      case   0: this.number = (Integer) v; break;
      case   1: this.lifetimeEnd = (UTC) v; break;
      case   2: this.totalSlots = (Integer) v; break;
      case   3: this.allocatedSlots = (Integer) v; break;
      case   4: this.slotsAllocatedBySerialIds = (PersistentSet) v; break;
      default: throw new IllegalStateException("wrong index: "+i);
    }
  }

  @Override
  public int _ln_getFieldCount() {
    return 5;
  }

  @Override
  public String _ln_getFieldName(int i) {
    switch(i) {
      case   0: return "number";
      case   1: return "lifetimeEnd";
      case   2: return "totalSlots";
      case   3: return "allocatedSlots";
      case   4: return "slotsAllocatedBySerialIds";
      default: throw new IllegalStateException("wrong index: "+i);
    }
  }

  public boolean _ln_isSwappedField(int i) {
    switch(i) {
      case 0: return false;
      case 1: return false;
      case 2: return false;
      case 3: return false;
      case 4: return false;
      default: throw new IllegalStateException("wrong index: "+i);
    }
  }

  /**
   * Indices used with readField and writeField, matching the switch cases of the _ln_ methods.
   */
  private static int
    NUMBER_INDEX=0,
      LIFETIME_END_INDEX=1,
      TOTAL_SLOTS_INDEX=2,
      ALLOCATED_SLOTS_INDEX=3,
      SLOTS_ALLOCATED_BY_SERIAL_IDS_INDEX=4,
      RESERVED_INDEX=5;


  private Object readField(int index) {
    Transaction txn = Transaction.current();
    return _ln_getChangeManager(txn).getFieldValue(this, index+0, txn);
  }

  private void writeField(Object data, int index) {
    Transaction txn = Transaction.current();
    _ln_getChangeManager(txn).setFieldValue(this, index+0, data, txn);
  }

  private Object readSwapField(int index) {
    Transaction txn = Transaction.current();
    return txn.readSwapData(this,index+super._ln_getFieldCount());
  }

  private void writeSwapField(Object data, int index) {
    Transaction txn = Transaction.current();
    txn.writeSwapData(this,index+super._ln_getFieldCount(), (Data)data);
  }
}
