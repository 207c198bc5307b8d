/*
 * Stores an HTTP host name, port and SSL flag in the database and converts them to and from the
 * shared HTTPHost value and an XML element. Reading XML requires all three attributes, while
 * getLNElement always writes all three under a name the caller chooses, so its output can be read
 * back by the element constructor. Index 2 is reported under the name "isSSL", the same as the XML
 * attribute, rather than the Java field name.
 */
package com.calnolio.sarah.server.config.container;

import com.calnolio.lisa.web.shared.HTTPHost;

import ln.base_data.Data;
import ln.imdb.Persistent;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * Persistent version of {@link HTTPHost}.
 */
@Persistent
public class PersistentHTTPHost extends DefaultPersistentObject implements DefaultObjectGraphMember {

	private String host;

	private int port;

	private boolean sslEnabled;
	/**
	 * These indexes must match the case numbers in the switches of this class.
	 */
	private static int hostIndex = 0;
	private static int portIndex = 1;
	private static int sslIndex = 2;
	private static int spareIndex = 3;

	/**
	 * Copies host, port and SSL flag out of the given HTTPHost through the private constructor.
	 */
	public static PersistentHTTPHost fromSerializable(final HTTPHost hostPort) {
		return new PersistentHTTPHost(hostPort);
	}

	public PersistentHTTPHost(final LNElement hostPortLNElement) {
		// Runs before any field is set, so an element missing "host", "port" or "isSSL" fails with
		// IllegalArgumentException and the defaults below are never used for a missing attribute.
		checkRequiredAttributes(hostPortLNElement);
		host = XMLUtil.getString(hostPortLNElement, "host", "");
		port = XMLUtil.getInteger(hostPortLNElement, "port");
		sslEnabled = XMLUtil.getBoolean(hostPortLNElement, "isSSL", false);
	}

	private PersistentHTTPHost(final HTTPHost hostPort) {
		this.host = hostPort.getHost();
		this.port = hostPort.getPort();
		this.sslEnabled = hostPort.isSSL();
	}

	/**
	 * Builds a new HTTPHost from the Java fields on each call.
	 */
	public HTTPHost toSerializable() {
		return new HTTPHost(host, port, sslEnabled);
	}

	/**
	 * The element name comes from the caller, unlike the fixed tag in BackupEncryptionConfig, so
	 * the reader must locate the element itself before passing it to the element constructor.
	 */
	public LNElement getLNElement(final String elementName) {
		final LNElement elem = new LNElement(elementName);
		elem.setAttribute("host", XMLUtil.toString(host));
		elem.setAttribute("port", XMLUtil.toString(port));
		elem.setAttribute("isSSL", XMLUtil.toString(sslEnabled));
		return elem;
	}

	/**
	 * All three attributes must be present; their values are not checked here.
	 */
	private void checkRequiredAttributes(final LNElement container) {
		if (!XMLUtil.containsAttribute(container, "host")
			|| !XMLUtil.containsAttribute(container, "port")
			|| !XMLUtil.containsAttribute(container, "isSSL")) {
			throw new IllegalArgumentException("snh: Invalid XML Element: " + container + " cannot initialize!");
		}
	}

  
  
  // --- GENERATED CODE --- do not modify! ---
  public java.lang.Object _ln_getFieldValue(final int index) {
    switch (index) {
      case 0: return this.host;
      case 1: return this.port;
      case 2: return this.sslEnabled;
      default: throw new IllegalStateException("wrong index: " + index);
    }
  }
  
  public void _ln_setFieldValue(final int index, final java.lang.Object value) {
    switch (index) {
      case 0: this.host = (java.lang.String)value; break;
      // Values are cast to the boxed types and unboxed, so a null port or flag throws
      // NullPointerException.
      case 1: this.port = (java.lang.Integer)value; break;
      case 2: this.sslEnabled = (java.lang.Boolean)value; break;
      default: throw new IllegalStateException("wrong index: " + index);
    }
  }
  
  @Override
  public int _ln_getFieldCount() {
    // Must equal the number of cases handled in the switches of this class.
    return 3;
  }
  
  @Override
  public java.lang.String _ln_getFieldName(final int index) {
    switch (index) {
      case 0: return "host";
      case 1: return "port";
      case 2: return "isSSL";
      default: throw new IllegalStateException("wrong index: " + index);
    }
  }
  
  /**
   * None of the three fields is swapped.
   */
  public boolean _ln_isSwappedField(final int index) {
    switch (index) {
      case 0: return false;
      case 1: return false;
      case 2: return false;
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
  public PersistentHTTPHost(final LogConstructorElement lce) {
    // Field values come from the superclass handling the log entry; checkRequiredAttributes does
    // not run.
    super(lce);
  }
  
  // constructor called when de-serializing snapshots
  public PersistentHTTPHost(final InstanceConstructorElement ice) {
    super(ice);
  }
}
