/*
 * Holds a customer program file's two names, a display name and a unique name, as a persistent
 * object of the system in-memory database. The display name is read and written through the
 * transaction's change manager, inside the read or write access wrappers of SystemDatabase, and
 * has a setter. The unique name is assigned directly in the constructors, has no setter here, and
 * is read straight from its field. Equality and hash code use only the unique name. toTransient
 * copies both names into a CustomerProgramFileName, and the _ln_ methods expose the two fields to
 * the persistence framework as indices 0 and 1.
 */
package com.calnolio.sarah.server.config.persistent.container;

import com.calnolio.sarah.server.config.SystemDatabase;
import com.calnolio.sarah.shared.config.customerprogram.CustomerProgramFileName;

import ln.base_data.Data;
import ln.imdb.Persistent;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;

import org.jetbrains.annotations.NotNull;

@Persistent
public class PersistentCustomerProgramFileName extends DefaultPersistentObject implements DefaultObjectGraphMember {

  private @NotNull String viewFileName;
  private @NotNull String uniqueFileName;

  public PersistentCustomerProgramFileName(@NotNull String viewFileName,
      @NotNull String uniqueFileName) {
    // The display name goes through writeField so that the change is logged to the current
    // transaction, unlike the unique name on the next line.
    Transaction transaction = Transaction.current();
    writeField(viewFileName, viewFileNameIndex, transaction);
    this.uniqueFileName = uniqueFileName;
  }

  /**
   * Builds the persistent form from a transient name, taking both names from it unchanged.
   */
  public PersistentCustomerProgramFileName(@NotNull CustomerProgramFileName fileName) {
    Transaction transaction = Transaction.current();
    writeField(fileName.getViewFileName(), viewFileNameIndex, transaction);
    this.uniqueFileName = fileName.getUniqueFileName();
  }

  public CustomerProgramFileName toTransient() {
    return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
      Transaction transaction = Transaction.current();
      // readField returns Object, so the stored display name is cast back to String before the
      // transient copy is built.
      return new CustomerProgramFileName((String) readField(viewFileNameIndex, transaction),
          uniqueFileName);
    });
  }

  /**
   * Renaming changes only the display name, so equals and hashCode give the same results before
   * and after.
   */
  public void setViewFileName(@NotNull String viewFileName) {
    SystemDatabase.ensureWriteAccessOnSystemIMDB(() -> {
      Transaction transaction = Transaction.current();
      writeField(viewFileName, viewFileNameIndex, transaction);
    });
  }

  public @NotNull String getViewFileName() {
    return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
      Transaction transaction = Transaction.current();
      return (String) readField(viewFileNameIndex, transaction);
    });
  }

  public @NotNull String getUniqueFileName() {
    // The unique name does not go through the change manager; the lambda just returns the field
    // under read access.
    return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> uniqueFileName);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    PersistentCustomerProgramFileName that = (PersistentCustomerProgramFileName) o;
    // Only unique names are compared, so ("a.jar", "u1") equals ("b.jar", "u1") but not ("a.jar",
    // "u2").
    return uniqueFileName.equals(that.uniqueFileName);
  }

  @Override
  public int hashCode() {
    return uniqueFileName.hashCode();
  }

  /*
   * Persistence framework methods
   */

  /**
   * The index of the field 'viewFileName' among all the persistent fields for the class
   */
  private static int viewFileNameIndex = 0;
  /**
   * The index of the field 'uniqueFileName' among all the persistent fields for the class
   */
  private static int uniqueFileNameIndex = 1;
  private static int spareIndex = 2;


  /**
   * Index 0 is viewFileName and index 1 is uniqueFileName, matching viewFileNameIndex,
   * uniqueFileNameIndex and _ln_getFieldName; any other index throws.
   */
  public Object _ln_getFieldValue(int i) {
    switch (i) {
      case 0:
        return this.viewFileName;
      case 1:
        return this.uniqueFileName;

      default:
        throw new IllegalStateException("wrong index: " + i);
    }
  }


  public void _ln_setFieldValue(int i, Object o) {
    switch (i) {
      case 0:
        this.viewFileName = (String) o;
        break;
      case 1:
        this.uniqueFileName = (String) o;
        break;

      default:
        throw new IllegalStateException("wrong index: " + i);
    }
  }


  @Override
  public int _ln_getFieldCount() {
    // Must equal the number of cases handled by the index switches above and below.
    return 2;
  }


  @Override
  public String _ln_getFieldName(int i) {
    switch (i) {
      case 0:
        return "viewFileName";
      case 1:
        return "uniqueFileName";

      default:
        throw new IllegalStateException("wrong index: " + i);
    }
  }


  /**
   * Neither field is stored as swap data, so both indices report false.
   */
  public boolean _ln_isSwappedField(int i) {
    switch (i) {
      case 0:
        return false;
      case 1:
        return false;

      default:
        throw new IllegalStateException("wrong index: " + i);
    }
  }


  /**
   * Read the field value of the given field index on the given object
   */
  private Object readField(int fieldIndex, Transaction txn) {
    // The offset is 0, so the field index is passed on unchanged.
    return _ln_getChangeManager(txn).getFieldValue(this,
        fieldIndex + 0, txn);
  }

  /**
   * Write the field value for the given field index on the given object
   * and log the change to the transaction
   */
  private void writeField(Object value,
      int fieldIndex, Transaction txn) {
    _ln_getChangeManager(txn).setFieldValue(this,
        fieldIndex + 0, value, txn);
  }

  private Object readSwapField(int swapDataIndex, Transaction txn) {
    // Swap data slots come after the superclass's fields; with a superclass count of 3,
    // swapDataIndex 0 maps to slot 3.
    return txn.readSwapData(this, swapDataIndex + super._ln_getFieldCount());
  }

  private void writeSwapField(Object value, int swapDataIndex,
      Transaction txn) {
    txn.writeSwapData(this, swapDataIndex + super._ln_getFieldCount(),
        (Data) value);
  }

  /**
   * Framework constructor: the superclass restores state from the log element, and no field is set
   * here.
   */
  public PersistentCustomerProgramFileName(LogConstructorElement el) {
    super(el);
  }

  /**
   * Framework constructor for building from a snapshot instance element; it only delegates to the
   * superclass.
   */
  public PersistentCustomerProgramFileName(InstanceConstructorElement el) {
    super(el);
  }
}
