/*
 * Keeps the backup encryption password in the in-memory database as two string fields: a hashed
 * password at index 0 and a salted secret at index 1. Both are read and written through the change
 * manager of the current transaction. Instances come from panel values, a plain password or an XML
 * element. initByLNElement and getLNElement move both fields to and from an element tagged
 * BackupEncryptionConfig. The panel and password readers wrap their reads in
 * SystemDatabase.ensureReadAccessOnSystemIMDB, while getLNElement reads the fields directly in
 * whatever transaction Transaction.current() returns.
 */
package com.calnolio.sarah.server.config.backupencryption;

import com.calnolio.lisa.security.LoginSecret;
import com.calnolio.lisa.security.LoginSecretHasher;
import com.calnolio.lisa.security.SaltedLoginSecret;
import com.calnolio.lisa.security.SecretEncoding;
import com.calnolio.sarah.server.config.SystemDatabase;
import com.calnolio.sarah.server.config.server.ServerConfigElement;

import java.util.HashMap;
import java.util.Map;

import ln.base_data.Data;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.string.WrongCharacterException;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BackupEncryptionConfig extends DefaultPersistentObject implements
        ServerConfigElement, DefaultObjectGraphMember {

    /**
     * Used both to name the written element and to find the child in initByLNElement, so changing
     * it stops existing XML from being read.
     */
    private static String elementTag = "BackupEncryptionConfig";

    private String securePassword;
    
    private String securePasswordMD5;
    /**
     * These indexes are passed to getField and setField and must match the case numbers in
     * _ln_getFieldValue, _ln_setFieldValue and _ln_getFieldName.
     */
    private static int passwordIndex = 0;
    private static int passwordMD5Index = 1;
    private static int spareIndex = 2;

    /**
     * Both fields are null, which hasNoStandardEncryptionPassword reports as true.
     */
    public static BackupEncryptionConfig getDefault() {
        return new BackupEncryptionConfig();
    }

    private BackupEncryptionConfig() {
    	setField(null, passwordIndex, Transaction.current());
    	setField(null, passwordMD5Index, Transaction.current());
    }

    /**
     * Creates the config from panel values.
     *
     * @param values panel values holding the password under "password"
     */
    public BackupEncryptionConfig(final Map<String, Object> values) {
    	setField(null, passwordIndex, Transaction.current());
    	setField(null, passwordMD5Index, Transaction.current());
    	// The secret's value is stored unchanged, without hashing, and the salted field stays
    	// null; a missing "password" entry throws NullPointerException and a non-LoginSecret entry
    	// throws ClassCastException.
    	setField(((LoginSecret) values.get("password")).getValue(), passwordIndex, Transaction.current());
    	setField(null, passwordMD5Index, Transaction.current());
    }

    /**
     * Creates the config from a plain password.
     *
     * @param password
     * @throws WrongCharacterException
     */
    public BackupEncryptionConfig(final String password) throws WrongCharacterException {
    	setField(null, passwordIndex, Transaction.current());
    	setField(null, passwordMD5Index, Transaction.current());
    	// The plain text is hashed with the default encoding before it is stored, and
    	// WrongCharacterException from the hasher reaches the caller.
    	setField(LoginSecretHasher.hash(password, SecretEncoding.DEFAULT).getValue(), passwordIndex, Transaction.current());
    	setField(null, passwordMD5Index, Transaction.current());
    }

    public BackupEncryptionConfig(final LNElement lnElement) {
    	setField(null, passwordIndex, Transaction.current());
    	setField(null, passwordMD5Index, Transaction.current());
    	// The boolean result is ignored, so an element without a BackupEncryptionConfig child
    	// leaves both fields null.
    	initByLNElement(lnElement);
    }

    /**
     * True when the hashed field is null or equals a freshly computed hash of either of the two
     * fixed passwords below; the hashes are recomputed on every call.
     */
    public boolean hasNoStandardEncryptionPassword() {
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
            try {
                //0000-0000-0000-0000
                final String firstDefault =
                    LoginSecretHasher.hash("0000-0000-0000-0000", SecretEncoding.DEFAULT).getValue();
                // 2173-4392-8631-1797
                final String secondDefault =
                    LoginSecretHasher.hash("2173-4392-8631-1797", SecretEncoding.DEFAULT).getValue();
                return ((String) getField(passwordIndex, Transaction.current()) == null)
                    || ((String) getField(passwordIndex, Transaction.current())).equals(firstDefault)
                        || ((String) getField(passwordIndex, Transaction.current())).equals(secondDefault);
            } catch (WrongCharacterException e) {
                // The inputs are fixed literals, so the checked exception is rethrown unchecked
                // rather than declared.
                throw new IllegalStateException(e);
            }
        });
    }

    @Nullable
    public LoginSecret getStandardEncryptionPassword() {
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
            // Returns the stored hashed value wrapped as a LoginSecret, not the plain password.
            return LoginSecret.fromValue((String) getField(passwordIndex, Transaction.current()));
            
        });
    }
    
    @Nullable
    public SaltedLoginSecret getStandardEncryptionPasswordMD5() {
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
            return SaltedLoginSecret.fromValue((String) getField(passwordMD5Index, Transaction.current()));
            
        });
    }
    
    
	/**
	 * The single key "password" is the same key the Map constructor and
	 * BackupEncryptionConfigController read, so this map can be compared with panel values or fed
	 * back in.
	 */
	public Map<String, Object> getPanelMap() {
		return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
			final Map<String, Object> attrs = new HashMap<String, Object>();
			attrs.put("password", LoginSecret.fromValue((String) getField(passwordIndex, Transaction.current())));
			return attrs;
		});
	}

    @Override
    @NotNull
    public LNElement getLNElement() {
        final LNElement elem = new LNElement(elementTag);
        // Null fields produce no attribute; index 0 is written as "passwordPBKDF2" and index 1 as
        // "password", the names initByLNElement reads back.
        if ((String) getField(passwordIndex, Transaction.current()) != null) {
            elem.setAttribute("passwordPBKDF2", XMLUtil.toString((String) getField(passwordIndex, Transaction.current())));
        }
        if ((String) getField(passwordMD5Index, Transaction.current()) != null) {
            elem.setAttribute("password", XMLUtil.toString((String) getField(passwordMD5Index, Transaction.current())));
        }
        return elem;
    }

    /**
     * Attributes are applied in order and each later one overwrites index 0: "password" sets index
     * 1 and derives index 0 by hashing it, then "blankPassword" hashes plain text into index 0,
     * then "passwordPBKDF2" is stored as is. For an element written by getLNElement with both
     * attributes, index 1 gets "password" and index 0 ends as the "passwordPBKDF2" value, so both
     * fields survive the round trip.
     */
    public boolean initByLNElement(final LNElement lne) {
        final LNElement elem = lne.getChild(elementTag);
        if (elem == null) {
            return false;
        }
        if (XMLUtil.containsAttribute(elem, "password")) {
            setField(XMLUtil.getString(elem, "password"), passwordMD5Index, Transaction.current());
            // we also set the pbkdf2 field
        	setField(LoginSecretHasher.hash(SaltedLoginSecret.fromValue((String) getField(passwordMD5Index, Transaction.current())), SecretEncoding.DEFAULT).getValue(), passwordIndex, Transaction.current());
        } else {
        	// Only index 1 is cleared here; index 0 keeps its value unless a later attribute sets
        	// it.
        	setField(null, passwordMD5Index, Transaction.current());
        }
        
        if (XMLUtil.containsAttribute(elem, "blankPassword")) {
        	try {
				setField(LoginSecretHasher.hash(XMLUtil.getString(elem, "blankPassword"), SecretEncoding.DEFAULT).getValue(), passwordIndex, Transaction.current());
			} catch (WrongCharacterException e) {
				throw new IllegalStateException(e);
			}
        }
        if (XMLUtil.containsAttribute(elem, "passwordPBKDF2")) {
        	setField(XMLUtil.getString(elem, "passwordPBKDF2"), passwordIndex, Transaction.current());
        }
        return true;
    }

    
    
    
    
    // --- GENERATED CODE --- do not modify! ---
  public java.lang.Object _ln_getFieldValue(final int index) {
    // Maps an index to its Java field; any index other than 0 or 1 throws.
    switch (index) {
      case 0: return securePassword;
      case 1: return securePasswordMD5;
      default: throw new IllegalStateException("wrong index: " + index);
    }
  }
  
  public void _ln_setFieldValue(final int index, final java.lang.Object value) {
    switch (index) {
      case 0: securePassword = (java.lang.String)value; break;
      case 1: securePasswordMD5 = (java.lang.String)value; break;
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
      case 0: return "securePassword";
      case 1: return "securePasswordMD5";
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
   * Reads go through the transaction's change manager at offset 0 rather than straight to the Java
   * field.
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
  public BackupEncryptionConfig(final LogConstructorElement lce) {
    // All field setup is left to the superclass; the clearing done in the other constructors does
    // not run.
    super(lce);
  }
  
  // constructor called when de-serializing snapshots
  public BackupEncryptionConfig(final InstanceConstructorElement ice) {
    super(ice);
  }
}
