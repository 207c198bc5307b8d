/*
 * Keeps one rolling software update in the in-memory database: its release ID, its program
 * descriptor filename and a single current stage that limits slot allocations until the stage's
 * lifetime ends. A caller creates the update with a first stage, calls allocateSlot once per
 * request, and calls startNextStage to replace the stage, all inside a write transaction. The
 * stage is held through the transaction's change manager. getLNElement writes the XML that the
 * LNElement constructor reads back, and RollingUpdateStage handles its own attributes.
 */
package com.calnolio.sarah.server.config.activation;

import com.calnolio.program.SwReleaseId;
import com.calnolio.sarah.server.config.SystemDatabase;
import com.calnolio.sarah.server.config.server.ServerConfigElement;

import ln.base_data.Data;
import ln.base_data.text.Text;
import ln.base_data.time.period.Time;
import ln.base_data.time.point.UTC;
import ln.base_log.Logger;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.imdb.txn.WriteTransaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public final class RollingUpdate extends DefaultPersistentObject
    implements ServerConfigElement, DefaultObjectGraphMember {

  static String ELEMENT_NAME = "RollingUpdate";

  private String programDescriptorFilename;
  private SwReleaseId swReleaseId;
  private RollingUpdateStage currentStage;

  // ************* Lifecycle ************* //

  RollingUpdate(@NotNull SwReleaseId swReleaseId,
                @NotNull String programDescriptorFilename,
                @NotNull UTC firstStageLifetimeEnd,
                int firstStageSlotCount) {
    super();

    // A first stage with 0 slots would be full at once, so no slot could ever be allocated from
    // it.
    if (firstStageSlotCount <= 0) {
      throw new IllegalArgumentException("The first stage needs at least 1 slot.");
    }

    this.programDescriptorFilename = programDescriptorFilename;
    this.swReleaseId = swReleaseId;
    // Stored through writeField so the stage is recorded against the current transaction; stage
    // numbers start at 0.
    this.writeField(new RollingUpdateStage(0, firstStageLifetimeEnd, firstStageSlotCount), CURRENT_STAGE_INDEX);
  }

  RollingUpdate(@NotNull LNElement e) {
    super();
    this.programDescriptorFilename = XMLUtil.getString(e, "programDescriptorFilename");
    this.swReleaseId = SwReleaseId.of(XMLUtil.getString(e, "swReleaseId"));
    this.writeField(new RollingUpdateStage(e), CURRENT_STAGE_INDEX);
  }

  // ************* Update stage ************* //

  @NotNull
  RollingUpdateStage getCurrentStage() {
    assert Transaction.containsTransaction();
    return (RollingUpdateStage) this.readField(CURRENT_STAGE_INDEX);
  }

  // ************* Fields ************* //

  @NotNull
  SwReleaseId getSwReleaseId() {
    assert Transaction.containsTransaction();
    return this.swReleaseId;
  }

  @NotNull
  String getProgramDescriptorFilename() {
    assert Transaction.containsTransaction();
    return this.programDescriptorFilename;
  }

  // ************* Update to next stage & slot allocation ************* //

  void startNextStage(@NotNull Time lifetime, int slotCount) {
    assert WriteTransaction.current() != null;

    // The next stage ends relative to the old stage's end, not the current time: an old end of
    // 12:00 plus a 2 hour lifetime gives 14:00. The new stage starts with no allocated slots and
    // no serial IDs, so an ID that took a slot before can take one again.
    final UTC currentStageEnd = this.getCurrentStage().getLifetimeEnd();
    this.writeField(new RollingUpdateStage(
            this.getCurrentStage().getNumber() + 1, // next stage number
            (UTC) currentStageEnd.add(lifetime),
            slotCount),
        CURRENT_STAGE_INDEX);
  }

  @NotNull
  UpdateSlotAllocationResult allocateSlot(@NotNull UTC timestamp, @NotNull String serialId) {
    assert WriteTransaction.current() != null;

    // Checks run in the order closed, full, repeated serial ID, and nothing changes unless all
    // pass; a timestamp equal to the lifetime end already counts as closed.
    if (!this.getCurrentStage().isOpenAt(timestamp)) {
      Logger.fatal((Data) Text.valueOf("Tried to allocate a slot for an already closed stage."));
      return UpdateSlotAllocationResult.NO_SLOTS_AVAILABLE;
    }

    // With 3 total and 3 allocated slots, the request is refused even for a new serial ID.
    if (this.getCurrentStage().isFull()) {
      return UpdateSlotAllocationResult.NO_SLOTS_AVAILABLE;
    }

    // Without ROLLING_UPDATE_CHECK_SERIAL_ID, one serial ID may take several slots of the same
    // stage.
    if (ActivationServerConfig.ROLLING_UPDATE_CHECK_SERIAL_ID &&
        this.getCurrentStage().didSerialIdAllocatedSlot(serialId)) {
      return UpdateSlotAllocationResult.SERIAL_ID_ALREADY_ALLOCATED_SLOT;
    }

    this.getCurrentStage().allocateSlotForSerialId(serialId);
    return UpdateSlotAllocationResult.ALLOCATED;
  }

  // ************* Serialization ************* //

  @Override
  @NotNull
  public LNElement getLNElement() {
    LNElement e = new LNElement(ELEMENT_NAME)
      .setAttribute("programDescriptorFilename", this.programDescriptorFilename)
      .setAttribute("swReleaseId", swReleaseId.toString());

    // The stage's attributes and serial ID children go on this same element, not on a nested one.
    this.getCurrentStage().saveTo(e);
    return e;
  }

  // ************* Other ************* //

  @Override
  @NotNull
  public String toString() {
    // getCurrentStage reads through the current transaction, so the text is built inside
    // ensureReadAccessOnSystemIMDB.
    return SystemDatabase.ensureReadAccessOnSystemIMDB(() ->
        this.swReleaseId.toString() + " | " + this.getCurrentStage().toString());
  }

  // ************* IMDB POJI ************* //

  public RollingUpdate(LogConstructorElement lce) {
    super(lce);
  }

  public RollingUpdate(InstanceConstructorElement ice) {
    super(ice);
  }

  /**
   * Indices 0 to 2 must stay in step with _ln_setFieldValue, _ln_getFieldName, _ln_getFieldCount
   * and the index constants; any other index throws IllegalStateException.
   */
  public Object _ln_getFieldValue(int i) {
    Object v;
    switch(i) {
      case   0: v = this.programDescriptorFilename; break;
      case   1: v = this.swReleaseId; break;
      case   2: v = this.currentStage; break;
      default: throw new IllegalStateException("wrong index: "+i);
    }
    return v;
  }

  public void _ln_setFieldValue(int i, Object v) {
    switch(i) {
      case   0: this.programDescriptorFilename = (String) v; break;
      case   1: this.swReleaseId = (SwReleaseId) v; break;
      case   2: this.currentStage = (RollingUpdateStage) v; break;
      default: throw new IllegalStateException("wrong index: "+i);
    }
  }

  @Override
  public int _ln_getFieldCount() {
    return 3;
  }

  @Override
  public String _ln_getFieldName(int i) {
    switch(i) {
      case   0: return "programDescriptorFilename";
      case   1: return "swReleaseId";
      case   2: return "currentStage";
      default: throw new IllegalStateException("wrong index: "+i);
    }
  }

  public boolean _ln_isSwappedField(int i) {
    switch(i) {
      case 0: return false;
      case 1: return false;
      case 2: return false;
      default: throw new IllegalStateException("wrong index: "+i);
    }
  }

  private static int
    PROGRAM_DESCRIPTOR_FILENAME_INDEX=0,
      SW_RELEASE_ID_INDEX=1,
      CURRENT_STAGE_INDEX=2,
      RESERVED_INDEX=3;


  /**
   * Returns the value seen by the current transaction, through its change manager, rather than the
   * Java field.
   */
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
