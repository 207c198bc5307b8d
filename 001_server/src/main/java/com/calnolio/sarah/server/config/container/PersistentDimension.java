/*
 * Stores a whole-number width and height in the database, built from an AWT Dimension. Width is
 * field index 0 and height index 1 for the indexed accessors. The constructor rounds each
 * fractional size up, so 10.2 by 4.0 becomes 11 by 4. The getters return the Java fields directly
 * rather than going through getField.
 */
package com.calnolio.sarah.server.config.container;

import java.awt.Dimension;

import ln.base_data.Data;
import ln.imdb.Persistent;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;

/**
 * Persistent version of {@link java.awt.Dimension}.
 */
@Persistent
public class PersistentDimension extends DefaultPersistentObject implements DefaultObjectGraphMember {

	private int width;

	private int height;
	private static int widthIndex = 0;
	private static int heightIndex = 1;
	private static int spareIndex = 2;

	public PersistentDimension(Dimension dim) {
		// Math.ceil runs before the cast, so 4.1 becomes 5, not 4; a size above Integer.MAX_VALUE
		// is clamped to that value by the double-to-int conversion.
		this.height = (int) Math.ceil(dim.getHeight());
		this.width = (int) Math.ceil(dim.getWidth());
	}

	/**
	 * Reads the Java field directly, outside any transaction.
	 */
	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

 
  
  
  // --- GENERATED CODE --- do not modify! ---
  public java.lang.Object _ln_getFieldValue(final int index) {
    // Returns the int boxed as an Integer.
    switch (index) {
      case 0: return this.width;
      case 1: return this.height;
      default: throw new IllegalStateException("wrong index: " + index);
    }
  }
  
  public void _ln_setFieldValue(final int index, final java.lang.Object value) {
    switch (index) {
      // The value is cast to Integer and unboxed, so passing null throws NullPointerException.
      case 0: this.width = (java.lang.Integer)value; break;
      case 1: this.height = (java.lang.Integer)value; break;
      default: throw new IllegalStateException("wrong index: " + index);
    }
  }
  
  @Override
  public int _ln_getFieldCount() {
    // Must equal the number of cases handled in the switches of this class.
    return 2;
  }
  
  @Override
  public java.lang.String _ln_getFieldName(final int index) {
    switch (index) {
      case 0: return "width";
      case 1: return "height";
      default: throw new IllegalStateException("wrong index: " + index);
    }
  }
  
  /**
   * Neither field is swapped.
   */
  public boolean _ln_isSwappedField(final int index) {
    switch (index) {
      case 0: return false;
      case 1: return false;
      default: throw new IllegalStateException("wrong index: " + index);
    }
  }
  
  /**
   * Reads go through the transaction's change manager at offset 0.
   */
  private java.lang.Object getField(final int index, final Transaction txn) {
    return _ln_getChangeManager(txn).getFieldValue(this, 0 + index, txn);
  }
  
  private void setField(final java.lang.Object value, final int index, final Transaction txn) {
    _ln_getChangeManager(txn).setFieldValue(this, 0 + index, value, txn);
  }
  
  private java.lang.Object readSwapField(final int index, final Transaction txn) {
    // Swap data is addressed past the superclass's own field count.
    return txn.readSwapData(this, super._ln_getFieldCount() + index);
  }
  
  private void writeSwapField(final java.lang.Object value, final int index, final Transaction txn) {
    txn.writeSwapData(this, super._ln_getFieldCount() + index, (Data)value);
  }
  
  // constructor called when de-serializing log entries
  public PersistentDimension(final LogConstructorElement lce) {
    // Field values come from the superclass handling the log entry; the Dimension constructor does
    // not run.
    super(lce);
  }
  
  // constructor called when de-serializing snapshots
  public PersistentDimension(final InstanceConstructorElement ice) {
    super(ice);
  }
}
