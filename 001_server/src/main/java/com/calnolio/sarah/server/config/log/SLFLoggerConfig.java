/*
 * Keeps a logging configuration as one nullable raw string in a transactional field. The value is
 * read from, and written back as, the text content of an SLFLoggerConfig element. The XML
 * constructor delegates to initByLNElement, which getLNElement mirrors. The public getter and
 * setter run their access inside SystemDatabase read or write checks. The _ln_ methods expose the
 * field to the persistence layer at index 0. Unlike the other reads and writes, these go straight
 * to the Java field.
 */
package com.calnolio.sarah.server.config.log;

import com.calnolio.sarah.server.config.SystemDatabase;
import com.calnolio.sarah.server.config.server.FileConfigurableConfig;

import ln.base_data.Data;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings({"unused", "UnusedAssignment", "UnnecessaryBoxing", "UnnecessaryUnboxing", "DollarSignInName"})
public class SLFLoggerConfig extends DefaultPersistentObject
        implements FileConfigurableConfig, DefaultObjectGraphMember {

	private static String elementName = "SLFLoggerConfig";

	/**
	 * The logging config is stored as a raw string variable.
	 */
	@Nullable
	private  String rawLoggingConfig;
	// Index 0 must match case 0 in every _ln_ switch and the field count of 1.
	private static  int rawLoggingConfigIndex = 0;
	private static  int swapDataIndex = 1;

	/**
	 * Constructor for the raw logging configuration
	 * @param inElement parent element containing the SLFLoggerConfig element
	 */
	public SLFLoggerConfig(LNElement inElement) {
		// Without an SLFLoggerConfig child, initByLNElement is never called, and this constructor
		// writes no value and no default.
		LNElement element = inElement.getChild(SLFLoggerConfig.elementName);
		try {
			if (element != null) {
				initByLNElement(element);
			}
		} catch(java.lang.IllegalStateException $Ln$ex) { throw rethrow($Ln$ex); }
	}
	@Override
	public boolean initByLNElement(@NotNull LNElement element) {
		// A current transaction is required. The text is stored exactly as getText returns it,
		// without parsing, and the method returns true on every path shown.
		final Transaction $__txn = Transaction.current();
		/**
		 * The raw logging configuration is directly stored as the text content of the element.
		 */
		writeField(element.getText(), rawLoggingConfigIndex, $__txn);
		return true;
	}
	@Override
	@NotNull
	public LNElement getLNElement() {
		final Transaction $__txn = Transaction.current();
		LNElement element = new LNElement(SLFLoggerConfig.elementName);
		try {
			// If the config is null, the element gets no text, so an empty SLFLoggerConfig element
			// is returned. Each of the two reads goes through the current transaction.
			if (((String)readField(rawLoggingConfigIndex, $__txn)) != null) {
				element.setText(((String)readField(rawLoggingConfigIndex, $__txn)));
			}
			return(element);
		} catch(java.lang.IllegalStateException $Ln$ex) { throw rethrow($Ln$ex); }
	}
	@Nullable
	public String getRawLoggingConfig() {
		// The transaction is looked up inside the lambda, so the read uses whatever transaction is
		// current under the read-access check.
		return(SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
			final Transaction $__txn = Transaction.current();
			return (String)readField(rawLoggingConfigIndex, $__txn);
		}));
	}
	public void setRawLoggingConfig(@Nullable String value) {
		// The write runs inside the write-access check, and returning value from the lambda does
		// not change what the setter does.
		SystemDatabase.ensureWriteAccessOnSystemIMDB(() -> {
			final Transaction $__txn = Transaction.current();
			writeField(value, rawLoggingConfigIndex, $__txn);
			return value;
		});
	}
	public Object _ln_getFieldValue(int inIndex) {
		try {
			switch (inIndex) {
			case 0:
				return rawLoggingConfig;
			default:
				throw new IllegalStateException("wrong index: " + inIndex);
			}
		} catch(java.lang.IllegalStateException $Ln$ex) { throw rethrow($Ln$ex); }
	}
	public void _ln_setFieldValue(int inIndex, Object value) {
		try {
			switch (inIndex) {
			case 0:
				// A String cast accepts null, so a missing config can be restored as null.
				rawLoggingConfig = (String) value;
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
				return "rawLoggingConfig";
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
		// Swap fields are indexed after the superclass's fields, while readField and writeField
		// use an offset of 0.
		return inTransaction.readSwapData(this, inIndex + super._ln_getFieldCount());
	}
	private void writeSwapField(Object inValue, int inIndex, final Transaction inTransaction) {
		inTransaction.writeSwapData(this, inIndex + super._ln_getFieldCount(), (Data) inValue);
	}
	public SLFLoggerConfig(LogConstructorElement inLogConstructorElement) {
		super(inLogConstructorElement);
	}
	public SLFLoggerConfig(InstanceConstructorElement inInstanceConstructorElement) {
		super(inInstanceConstructorElement);
	}
	private static java.lang.IllegalStateException rethrow(java.lang.IllegalStateException $Ln$ex) {
		// Returning the same instance lets catch blocks write throw rethrow(ex) and pass
		// wrong-index exceptions on unchanged.
		return $Ln$ex;
	}

}
