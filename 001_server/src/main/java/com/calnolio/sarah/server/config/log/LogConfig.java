/*
 * Holds how many stage log files are retained, as one transactional field that defaults to 100.
 * The XML constructor and getLNElement convert between this field and a LogConfig element. The
 * public getter and setter wrap their access in SystemDatabase checks. The _ln_ methods expose the
 * field to the persistence layer at index 0. Public reads and writes go through readField and
 * writeField, which pass the value to the current transaction's change manager instead of touching
 * the Java field.
 */
package com.calnolio.sarah.server.config.log;

import com.calnolio.sarah.server.config.SystemDatabase;
import com.calnolio.sarah.server.config.server.ServerConfigElement;

import ln.base_data.Data;
import ln.imdb.Persistent;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

@Persistent @SuppressWarnings({"unused", "UnusedAssignment", "UnnecessaryBoxing", "UnnecessaryUnboxing", "DollarSignInName"})
public final class LogConfig extends DefaultPersistentObject
        implements ServerConfigElement, DefaultObjectGraphMember {
	private static String elementName = "LogConfig";
	
	/**
	 * Number of stage log files that will be retained
	 */
	private  int retainedStageLogFiles;
	// Index 0 is the only field slot, matching case 0 in each _ln_ switch and the count of 1 from
	// _ln_getFieldCount.
	private static  int retainedStageLogFilesIndex = 0;
	private static  int swapDataIndex = 1;
	public LogConfig(LNElement inElement) {
		// A current transaction is required because both writes go through its change manager, and
		// inElement must be non-null because getChild is called on it.
		final Transaction $__txn = Transaction.current();
		/**
		 * Default value set first in case config element is not present or missing attribute
		 */
		writeField(Integer.valueOf(100), retainedStageLogFilesIndex, $__txn);
		LNElement element = inElement.getChild(LogConfig.elementName);
		try {
			if (element != null) {
				// The default is overwritten only when a LogConfig child exists, with 100 passed
				// again as the fallback, so a child without the attribute still gives 100. With no
				// child, the earlier 100 stays.
				writeField(Integer.valueOf(XMLUtil.getInteger(element, "retainedStageLogFiles", 100)), retainedStageLogFilesIndex, $__txn);
			}
		} catch(java.lang.IllegalStateException $Ln$ex) { throw rethrow($Ln$ex); }
	}
	/**
	 * creates LNElement representation of current configuration
	 */
	@Override
	@NotNull
	public LNElement getLNElement() {
		final Transaction $__txn = Transaction.current();
		LNElement element = new LNElement(LogConfig.elementName);
		// The value comes through the current transaction's change manager, so the element shows
		// what that transaction sees.
		element.setAttribute("retainedStageLogFiles", XMLUtil.toString(((Integer)readField(retainedStageLogFilesIndex, $__txn)).intValue()));
		return(element);
	}
	/**
	 * Number of stage log files that will be retained
	 */
	public int getRetainedStageLogFiles() {
		// The transaction is looked up inside the lambda when it runs, and the lambda's int result
		// is returned.
		return(SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
			final Transaction $__txn = Transaction.current();
			return ((Integer)readField(retainedStageLogFilesIndex, $__txn)).intValue();
		}));
	}
	/**
	 * Number of stage log files that will be retained
	 */
	public void setRetainedStageLogFiles(int value) {
		// The lambda returns value, but this setter discards the result.
		SystemDatabase.ensureWriteAccessOnSystemIMDB(() -> {
			final Transaction $__txn = Transaction.current();
			writeField(Integer.valueOf(value), retainedStageLogFilesIndex, $__txn);
			return value;
		});
	}
	public Object _ln_getFieldValue(int inIndex) {
		try {
			switch (inIndex) {
			case 0:
				// This returns the plain Java field and bypasses the change manager that readField
				// uses.
				return retainedStageLogFiles;
			default:
				throw new IllegalStateException("wrong index: " + inIndex);
			}
		} catch(java.lang.IllegalStateException $Ln$ex) { throw rethrow($Ln$ex); }
	}
	public void _ln_setFieldValue(int inIndex, Object value) {
		try {
			switch (inIndex) {
			case 0:
				// The cast unboxes, so anything other than a non-null Integer throws
				// ClassCastException or NullPointerException.
				retainedStageLogFiles = (Integer) value;
				break;
			default:
				throw new IllegalStateException("wrong index: " + inIndex);
			}
		} catch(java.lang.IllegalStateException $Ln$ex) { throw rethrow($Ln$ex); }
	}
	@Override
	public int _ln_getFieldCount() {
		return 1;
	}
	@Override
	public String _ln_getFieldName(int inIndex) {
		try {
			switch (inIndex) {
			case 0:
				return "retainedStageLogFiles";
			default:
				throw new IllegalStateException("wrong index: " + inIndex);
			}
		} catch(java.lang.IllegalStateException $Ln$ex) { throw rethrow($Ln$ex); }
	}
	public boolean _ln_isSwappedField(int inIndex) {
		try {
			switch (inIndex) {
			case 0:
				return false;
			default:
				throw new IllegalStateException("wrong index: " + inIndex);
			}
		} catch(java.lang.IllegalStateException $Ln$ex) { throw rethrow($Ln$ex); }
	}
	private Object readField(int inIndex, final Transaction inTransaction) {
		return _ln_getChangeManager(inTransaction).getFieldValue(this, inIndex + 0, inTransaction);
	}
	private void writeField(Object inValue, int inIndex, final Transaction inTransaction) {
		_ln_getChangeManager(inTransaction).setFieldValue(this, inIndex + 0, inValue, inTransaction);
	}
	private Object readSwapField(int inIndex, final Transaction inTransaction) {
		return inTransaction.readSwapData(this, inIndex + super._ln_getFieldCount());
	}
	private void writeSwapField(Object inValue, int inIndex, final Transaction inTransaction) {
		// Swap data is addressed after the superclass's fields, and inValue must be a Data or the
		// cast throws ClassCastException.
		inTransaction.writeSwapData(this, inIndex + super._ln_getFieldCount(), (Data) inValue);
	}
	public LogConfig(LogConstructorElement inLogConstructorElement) {
		super(inLogConstructorElement);
	}
	public LogConfig(InstanceConstructorElement inInstanceConstructorElement) {
		super(inInstanceConstructorElement);
	}
	// The same exception is returned, so throw rethrow(ex) propagates wrong-index failures
	// unchanged.
	private static java.lang.IllegalStateException rethrow(java.lang.IllegalStateException $Ln$ex) {
		return $Ln$ex;
	}

}
