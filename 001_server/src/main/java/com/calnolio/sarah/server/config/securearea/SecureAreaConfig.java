/*
 * Holds the server's security settings as one persistent object in the system in-memory database:
 * the admin password hash, its expiry flag, the activation mail password, the admin two-factor
 * settings and a configuration UUID. Each value lives in an indexed field that is read and written
 * through the current transaction's change manager. The index constants, the switch statements and
 * the field count must stay in step. Loading from a parent element first sets defaults, then
 * decrypts the "Security" child and lays its attributes over them. getLNElement does the reverse
 * by building a content element and encrypting it into one attribute; most public getters wrap
 * their reads in ensureReadAccessOnSystemIMDB.
 */
package com.calnolio.sarah.server.config.securearea;

import com.calnolio.lisa.license.legacy.activation.ActivationCode;
import com.calnolio.lisa.security.ServerAccessExecutor;
import com.calnolio.lisa.security.LoginSecretHasher;
import com.calnolio.lisa.security.SecurityConstants;
import com.calnolio.lisa.util.development.DevelopmentServiceUtil;
import com.calnolio.lisa.util.xml.LisaXMLUtil;
import com.calnolio.sarah.server.config.SystemDatabase;
import com.calnolio.sarah.server.config.server.ServerConfigElement;
import com.calnolio.sarah.server.license.LicenseController;

import java.io.IOException;
import java.util.Optional;
import java.util.UUID;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Password;
import ln.base_encode.OTPKey;
import ln.base_log.Logger;
import ln.base_util.Base64;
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

public class SecureAreaConfig extends DefaultPersistentObject
    implements ServerConfigElement, DefaultObjectGraphMember {

  /**
   * German UI text logged as the fatal message in decryptSecurityElement when neither the primary
   * key nor the fallback key can decrypt the content attribute.
   */
  private static UIText securityReadErrorText = UIText.DE(
      "Fehler beim Auslesen der Security-Informationen in der SarahConfig!");

  /**
   * getLNElement uses this as the name of the element it writes, and loadSecurityElement looks for
   * a child with this name, so a written element is found again when its parent is loaded.
   */
  private static String securityElementName = "Security";

  /** Key for encrypting the content of the security element (placeholder, 64 bytes). */
  private static byte[] encryptionKey = new byte[64];

  /**
   * The admin password. It is initialized with a default password.
   */
  private String persistentAdminPassword;

  /** Flag indicating the expiration status of the admin password. */
  private boolean isExpired;

  /** The password for accessing the activation server's mail server. */
  private Password activationServerMailPassword;

  /**
   * The flag for setting a two-factor-authentication for admin clients.
   */
  private boolean adminClientTwoFactorAuthenticationActivated;

  /**
   * The secret for generating the code for the two-factor-authentication in the admin clients.
   */
  private Password adminClientTwoFactorAuthenticationSecret;

  /**
   * The temporary code for the two-factor-authentication in the admin clients.
   */
  private Password adminClientTwoFactorAuthenticationTemporallySecret;

  /**
   * The email address for the two-factor authentication.
   */
  private String adminClientTwoFactorAuthenticationEMail;
  /**
   * Starts as a random UUID and is replaced by the stored sarahConfigUUID attribute when one is
   * present.
   */
  private String sarahConfigUUID;

  /**
   * Each index is passed to getField and setField and must equal the case number for the same
   * field in _ln_getFieldValue, _ln_setFieldValue and _ln_getFieldName; for example, expiredIndex
   * 1 maps to isExpired in all three switches.
   */
  private static int adminPasswordIndex = 0;
  private static int expiredIndex = 1;
  private static int activationMailPasswordIndex = 2;
  private static int twoFactorActivatedIndex = 3;
  private static int twoFactorSecretIndex = 4;
  private static int temporallySecretIndex = 5;
  private static int emailIndex = 6;
  private static int uuidIndex = 7;
  private static int unusedIndex = 8;

  /**
   * Hashes the default admin password with a salt supplied by the caller, so isDefaultPW can
   * compare a stored hash with the default hashed under that same salt; a WrongCharacterException
   * is rethrown unchecked.
   */
  private static ServerAccessExecutor hashAdminPassword(final byte[] salt) {
    try {
      return LoginSecretHasher.hashWithSalt("simsalabim".toCharArray(), salt);
    } catch (WrongCharacterException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Hashes the default admin password without a caller-supplied salt; its hash is the initial
   * admin password and also the value used when the stored element has no AdminDigest attribute.
   */
  private static ServerAccessExecutor defaultAdminPassword() {
    try {
      return LoginSecretHasher.hashPassword("simsalabim");
    } catch (WrongCharacterException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Returns the raw field by index 0 to 7, with the two flags boxed as Boolean; any other index
   * throws IllegalStateException.
   */
  public Object _ln_getFieldValue(int fieldIndex) {
    switch (fieldIndex) {
    case 0:
      return this.persistentAdminPassword;
    case 1:
      return this.isExpired;
    case 2:
      return this.activationServerMailPassword;
    case 3:
      return this.adminClientTwoFactorAuthenticationActivated;
    case 4:
      return this.adminClientTwoFactorAuthenticationSecret;
    case 5:
      return this.adminClientTwoFactorAuthenticationTemporallySecret;
    case 6:
      return this.adminClientTwoFactorAuthenticationEMail;
    case 7:
      return this.sarahConfigUUID;
    }
    throw new IllegalStateException("wrong index: " + fieldIndex);
  }

  /**
   * Casts the value to the field's type, so a value of the wrong type fails with
   * ClassCastException, and a null for index 1 or 3 fails when it is unboxed into the boolean
   * field.
   */
  public void _ln_setFieldValue(int fieldIndex, Object value) {
    switch (fieldIndex) {
    case 0:
      this.persistentAdminPassword = (String) value;
      return;
    case 1:
      this.isExpired = (Boolean) value;
      return;
    case 2:
      this.activationServerMailPassword = (Password) value;
      return;
    case 3:
      this.adminClientTwoFactorAuthenticationActivated = (Boolean) value;
      return;
    case 4:
      this.adminClientTwoFactorAuthenticationSecret = (Password) value;
      return;
    case 5:
      this.adminClientTwoFactorAuthenticationTemporallySecret = (Password) value;
      return;
    case 6:
      this.adminClientTwoFactorAuthenticationEMail = (String) value;
      return;
    case 7:
      this.sarahConfigUUID = (String) value;
      return;
    }
    throw new IllegalStateException("wrong index: " + fieldIndex);
  }

  /**
   * Must equal the number of cases in the switches above: eight fields, indices 0 to 7.
   */
  @Override
  public int _ln_getFieldCount() {
    return 8;
  }

  @Override
  public String _ln_getFieldName(int fieldIndex) {
    switch (fieldIndex) {
    case 0:
      return "persistentAdminPassword";
    case 1:
      return "isExpired";
    case 2:
      return "activationServerMailPassword";
    case 3:
      return "adminClientTwoFactorAuthenticationActivated";
    case 4:
      return "adminClientTwoFactorAuthenticationSecret";
    case 5:
      return "adminClientTwoFactorAuthenticationTemporallySecret";
    case 6:
      return "adminClientTwoFactorAuthenticationEMail";
    case 7:
      return "sarahConfigUUID";
    }
    throw new IllegalStateException("wrong index: " + fieldIndex);
  }

  /**
   * Every index from 0 to 7 answers false, so none of these fields is kept in swap data.
   */
  public boolean _ln_isSwappedField(int fieldIndex) {
    switch (fieldIndex) {
    case 0:
      return false;
    case 1:
      return false;
    case 2:
      return false;
    case 3:
      return false;
    case 4:
      return false;
    case 5:
      return false;
    case 6:
      return false;
    case 7:
      return false;
    }
    throw new IllegalStateException("wrong index: " + fieldIndex);
  }

  /**
   * Reads through the transaction's change manager, so the value is the one seen by that
   * transaction rather than the plain Java field; regular fields use offset 0, while swap fields
   * are offset by the superclass field count.
   */
  private Object getField(int index, Transaction txn) {
    return this._ln_getChangeManager(txn).getFieldValue(this, index + 0, txn);
  }

  private void setField(Object value, int index, Transaction txn) {
    this._ln_getChangeManager(txn).setFieldValue(this, index + 0, value, txn);
  }

  /**
   * Swap slots are numbered after the superclass's fields, hence the offset of
   * super._ln_getFieldCount().
   */
  private Object getSwapField(int index, Transaction txn) {
    return txn.readSwapData(this, index + super._ln_getFieldCount());
  }

  private void setSwapField(Object value, int index, Transaction txn) {
    // The value is cast to Data, so anything else fails with ClassCastException.
    txn.writeSwapData(this, index + super._ln_getFieldCount(), (Data) value);
  }

  /**
   * Passes the element straight to the superclass and sets no field defaults here.
   */
  public SecureAreaConfig(LogConstructorElement element) {
    super(element);
  }

  public SecureAreaConfig(InstanceConstructorElement element) {
    super(element);
  }

  /**
   * Builds an instance through the private constructor with default values only; no stored element
   * is read.
   */
  public static SecureAreaConfig getDefault() {
    return new SecureAreaConfig();
  }

  /**
   * Defaults are written first so that every field still has a value when the stored element lacks
   * an attribute or cannot be decrypted; loadSecurityElement then overwrites what it finds.
   */
  public SecureAreaConfig(@NotNull LNElement element) {
    Transaction txn = Transaction.current();
    setField(defaultAdminPassword().getHash(), adminPasswordIndex, txn);
    setField(true, expiredIndex, txn);
    setField(Password.NIL, activationMailPasswordIndex, txn);
    setField(false, twoFactorActivatedIndex, txn);
    setField(Password.NIL, twoFactorSecretIndex, txn);
    setField(Password.NIL, temporallySecretIndex, txn);
    setField("", emailIndex, txn);
    setField(UUID.randomUUID().toString(), uuidIndex, txn);
    loadSecurityElement(element);
    // In a development environment the expired flag is cleared after loading, in its own
    // write-access block, so it overrides both the default true and any stored isPasswordExpired.
    if (DevelopmentServiceUtil.isDevelopmentEnvironment()) {
      SystemDatabase.ensureWriteAccessOnSystemIMDB(() -> {
        Transaction currentTxn = Transaction.current();
        setField(false, expiredIndex, currentTxn);
        return false;
      });
    }
  }

  /**
   * Sets the same defaults as the element constructor but loads nothing.
   */
  private SecureAreaConfig() {
    Transaction txn = Transaction.current();
    setField(defaultAdminPassword().getHash(), adminPasswordIndex, txn);
    setField(true, expiredIndex, txn);
    setField(Password.NIL, activationMailPasswordIndex, txn);
    setField(false, twoFactorActivatedIndex, txn);
    setField(Password.NIL, twoFactorSecretIndex, txn);
    setField(Password.NIL, temporallySecretIndex, txn);
    setField("", emailIndex, txn);
    setField(UUID.randomUUID().toString(), uuidIndex, txn);
    setField(UUID.randomUUID().toString(), uuidIndex, txn);
  }

  /**
   * The content element is encrypted with the key built from encryptionKey and DEFAULT_MODE, the
   * same key decryptSecurityElement tries first, and stored as the single "content" attribute.
   */
  @Override
  public @NotNull LNElement getLNElement() {
    LNElement result = new LNElement(securityElementName);
    ServerAccessExecutor encMode =
        LoginSecretHasher.createEncryptionKey(encryptionKey, SecurityConstants.DEFAULT_MODE);
    result.setAttribute("content", LisaXMLUtil.toEncryptedXMLString(createContentElement(), encMode));
    return result;
  }

  /**
   * Check if the password is the default password.
   *
   * @return <code>true</code> if the password is the default password,
   *         <code>false</code> if the password is not the default password.
   */
  public boolean isDefaultPW() {
    // Rebuilds the executor from the stored hash string, hashes the default password with that
    // executor's salt and compares the two; equality means the default is still in use, and a null
    // executor yields false.
    return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
      Transaction txn = Transaction.current();
      ServerAccessExecutor executor =
          ServerAccessExecutor.fromPassword(((String) getField(adminPasswordIndex, txn)));
      return
          executor != null && executor.equals(hashAdminPassword(executor.getSalt()));
    });
  }

  /**
   * Get the admin password.
   *
   * @return The admin password which is stored persistently.
   */
  @NotNull
  public ServerAccessExecutor getAdminPassword() {
    return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
      Transaction txn = Transaction.current();
      return ServerAccessExecutor.fromPassword(((String) getField(adminPasswordIndex, txn)));
    });
  }

  /**
   * Gets the activation code.
   */
  @Nullable
  public ActivationCode getActivationCode() {
    // Reads the code from LicenseController, not from any field of this object.
    return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
      return ActivationCode.createActivationCode(LicenseController.getInstance().getActivationCode());
    });
  }

  /**
   * Get the configuration-UUID for identifying network-wide server configurations.
   *
   * @return The configuration-UUID as a string which is stored persistently.
   */
  @NotNull
  public String getSarahConfigUUID() {
    return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
      Transaction txn = Transaction.current();
      return (String) getField(uuidIndex, txn);
    });
  }

  /**
   * Get the two-factor-authentication-flag.
   *
   * @return {@code true} when the 2fa should be enabled.
   */
  public boolean isAdminClientTwoFactorAuthenticationActivated() {
    // The stored Boolean is unboxed, so a null in this field would throw NullPointerException.
    return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
      Transaction txn = Transaction.current();
      return (Boolean) getField(twoFactorActivatedIndex, txn);
    });
  }

  /**
   * Get the two-factor-authentications secret.
   *
   * @return The two-factor-authentications secret.
   */
  @NotNull
  public Password getAdminClientTwoFactorAuthenticationSecret() {
    return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
      Transaction txn = Transaction.current();
      return (Password) getField(twoFactorSecretIndex, txn);
    });
  }

  /**
   * Get the two-factor-authentications temporally secret.
   *
   * @return The two-factor-authentications temporally secret.
   */
  @NotNull
  public Password getAdminClientTwoFactorAuthenticationTemporallySecret() {
    return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
      Transaction txn = Transaction.current();
      return (Password) getField(temporallySecretIndex, txn);
    });
  }

  /**
   * Sets the two-factor-authentications temporally secret.
   *
   * @param secret The new temporally secret.
   */
  public void setAdminClientTwoFactorAuthenticationTemporallySecret(@NotNull Password secret) {
    // The secret is returned from the callback, but this method discards the result.
    SystemDatabase.ensureWriteAccessOnSystemIMDB(() -> {
      Transaction txn = Transaction.current();
      setField(secret, temporallySecretIndex, txn);
      return secret;
    });
  }

  /**
   * Get the two-factor-authentications email.
   *
   * @return The two-factor-authentications email.
   */
  @NotNull
  public Optional<String> getAdminClientTwoFactorAuthenticationEMail() {
    return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
      Transaction txn = Transaction.current();
      // ofNullable gives an empty Optional only for null; the default "" comes back as
      // Optional.of("").
      return Optional.ofNullable((String) getField(emailIndex, txn));
    });
  }

  /**
   * Get the password to access the activation server's mail server.
   *
   * @return The mail server password which is stored persistently.
   */
  @NotNull
  public Password getActivationServerMailPassword() {
    // This getter and its setter use Transaction.current() directly instead of the access wrappers
    // used by the other accessors.
    Transaction txn = Transaction.current();
    return (Password) getField(activationMailPasswordIndex, txn);
  }

  /**
   * Set the password to access the activation server's mail server.
   *
   * @param password the new server mail password
   */
  public void setActivationServerMailPassword(@NotNull Password password) {
    Transaction txn = Transaction.current();
    setField(password, activationMailPasswordIndex, txn);
  }

  /**
   * Check if the password is expired.
   *
   * @return <code>true</code> if the password is expired, <code>false</code> otherwise.
   */
  public boolean isExpired() {
    return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
      Transaction txn = Transaction.current();
      return (Boolean) getField(expiredIndex, txn);
    });
  }

  /**
   * Null input gives null. Decryption is tried with the primary key first; on IOException or
   * Base64FormatException it is retried with the fallback key. If that also fails, the error is
   * logged as fatal and null is returned, so applySecurityElement keeps the defaults.
   */
  @Nullable
  private LNElement decryptSecurityElement(@Nullable LNElement startElement) {
    if (startElement == null) return null;
    try {
      String attr = "content";
      ServerAccessExecutor key;
      key = LoginSecretHasher.createEncryptionKey(encryptionKey, SecurityConstants.DEFAULT_MODE);
      return LisaXMLUtil.getDecryptedElement(startElement, attr, key);
    } catch (IOException | Base64.Base64FormatException e) {
      try {
        // fallback key (placeholder, 16 bytes)
        return LisaXMLUtil.getDecryptedElement(startElement, "content",
            LoginSecretHasher.createFallbackKey(new byte[16]));
      } catch (IOException | Base64.Base64FormatException e1) {
        Logger.fatal((Data) securityReadErrorText, e1);
        return null;
      }
    }
  }

  private void loadSecurityElement(@NotNull LNElement lnElement) {
    // When the parent has no Security child, decryptSecurityElement receives null and nothing is
    // applied.
    applySecurityElement(decryptSecurityElement(lnElement.getChild(securityElementName)));
  }

  /**
   * Applies the values of the decrypted security element; does nothing if it is {@code null}.
   *
   * @param element The decrypted security element.
   */
  private void applySecurityElement(@Nullable LNElement element) {
    Transaction txn = Transaction.current();
    // A null element means no stored or decryptable data, so the constructor defaults remain.
    if (element == null) {
      return;
    }

    // The mail password is decoded with OTPKey.get(), unlike the two-factor secret, which uses the
    // single-argument valueOf.
    if (XMLUtil.containsAttribute(element, "activationServerMailPassword")) {
      setField(Password.valueOf(XMLUtil.getString(element, "activationServerMailPassword"),
          OTPKey.get()), activationMailPasswordIndex, txn);
    }

    // Order matters only in that later steps may overwrite earlier ones; each of these steps sets
    // a different field.
    loadAdminCredentials(element);
    loadSarahConfigUUID(element);
  }

  /**
   * A missing attribute produces a new random UUID, replacing the one the constructor already set.
   */
  private void loadSarahConfigUUID(@NotNull LNElement lnElement) {
    Transaction txn = Transaction.current();
    if (XMLUtil.containsAttribute(lnElement, "sarahConfigUUID")) {
      setField(XMLUtil.getString(lnElement, "sarahConfigUUID"), uuidIndex, txn);
    } else {
      setField(UUID.randomUUID().toString(), uuidIndex, txn);
    }
  }

  /**
   * Chooses the admin hash from the stored attributes: AdminDigest plus AdminSalt goes through
   * fromDigestAndSalt; AdminDigest alone goes through fromDigest; no AdminDigest restores the
   * default hash. Two-factor data is read only when its flag attribute exists, and the expiry flag
   * is set only when isPasswordExpired exists.
   */
  private void loadAdminCredentials(@NotNull LNElement lnElement) {
    Transaction txn = Transaction.current();
    if (XMLUtil.containsAttribute(lnElement, "AdminDigest")) {
      byte[] digest = XMLUtil.getByteArray(lnElement, "AdminDigest");
      if (XMLUtil.containsAttribute(lnElement, "AdminSalt")) {
        String hash = LoginSecretHasher.fromDigestAndSalt(digest,
            XMLUtil.getByteArray(lnElement, "AdminSalt")).getHash();
        setField(hash, adminPasswordIndex, txn);

      } else {
        setField(LoginSecretHasher.fromDigest(digest).getHash(), adminPasswordIndex, txn);
      }
    } else {
      setField(defaultAdminPassword().getHash(), adminPasswordIndex, txn);
    }
    if (XMLUtil.containsAttribute(lnElement, "adminClientTwoFactorAuthenticationActivated")) {
      // getBoolean is passed false as its default value for this attribute.
      setField(XMLUtil.getBoolean(lnElement, "adminClientTwoFactorAuthenticationActivated", false), twoFactorActivatedIndex, txn);
      // Reads the flag back through the transaction. When it is false, the secret and email keep
      // the values set earlier instead of being cleared.
      if ((Boolean) getField(twoFactorActivatedIndex, txn)) {
        // Secret and email are each set only if present, so an activated flag without a secret
        // leaves Password.NIL from the constructor.
        if (XMLUtil.containsAttribute(lnElement, "adminClientTwoFactorAuthenticationSecret")) {
          setField(Password.valueOf(XMLUtil.getString(lnElement, "adminClientTwoFactorAuthenticationSecret")), twoFactorSecretIndex, txn);
        }
        if (XMLUtil.containsAttribute(lnElement, "adminClientTwoFactorAuthenticationEMail")) {
          setField(XMLUtil.getString(lnElement, "adminClientTwoFactorAuthenticationEMail"), emailIndex, txn);
        }
      }
    } else {
      // Without the flag attribute, two-factor data is reset to off, an empty secret and an empty
      // email.
      setField(false, twoFactorActivatedIndex, txn);
      setField(Password.NIL, twoFactorSecretIndex, txn);
      setField("", emailIndex, txn);
    }
    // When the attribute is missing, the expiry flag keeps the value set before, which is true
    // after construction.
    if (XMLUtil.containsAttribute(lnElement, "isPasswordExpired")) {
      setField(XMLUtil.getBoolean(lnElement, "isPasswordExpired", false), expiredIndex, txn);
    }
  }

  /**
   * Serialises every field except the activation code, using the attribute names the load methods
   * look for. Because both AdminDigest and AdminSalt are written, a reload takes the
   * digest-and-salt branch of loadAdminCredentials.
   */
  private LNElement createContentElement() {
    Transaction txn = Transaction.current();
    LNElement result = new LNElement("ContentElement");
    ServerAccessExecutor executor =
        ServerAccessExecutor.fromPassword(((String) getField(adminPasswordIndex, txn)));
    // A stored string that fromPassword cannot turn into an executor stops serialisation here
    // rather than writing an element without a digest.
    if (executor == null)
      throw new IllegalStateException("snh: adminPassword must not be null.");
    result.setAttribute("AdminDigest", XMLUtil.toString(executor.getDigest()));
    result.setAttribute("AdminSalt", XMLUtil.toString(executor.getSalt()));
    // The flag is unboxed and written as its text form, which loadAdminCredentials reads back with
    // getBoolean.
    result.setAttribute("isPasswordExpired", XMLUtil.toString(((Boolean) getField(expiredIndex, txn)).booleanValue()));
    result.setAttribute("activationServerMailPassword",
        XMLUtil.toString(((Password) getField(activationMailPasswordIndex, txn)).stringValue()));
    result.setAttribute("sarahConfigUUID", XMLUtil.toString(((String) getField(uuidIndex, txn))));
    result.setAttribute("adminClientTwoFactorAuthenticationActivated", XMLUtil.toString(((Boolean) getField(twoFactorActivatedIndex, txn)).booleanValue()));
    result.setAttribute("adminClientTwoFactorAuthenticationSecret", XMLUtil.toString(((Password) getField(twoFactorSecretIndex, txn)).stringValue()));
    result.setAttribute("adminClientTwoFactorAuthenticationEMail", XMLUtil.toString(((String) getField(emailIndex, txn))));

    return result;
  }
}
