/*
 * Keeps the outgoing mail account settings as a transactional persistent object with eight slots,
 * and converts them to and from MailAccountConfig and an XML element. Every accessor takes the
 * current Transaction and goes through readField and writeField, which pass the slot index to the
 * change manager. The _ln_ methods let the persistence layer map those same indices onto the plain
 * Java fields. For XML, the password is decrypted with the OTP key, turned into Windows-1252
 * bytes, reversed, offset per position and Base64-encoded. initByLNElement undoes those steps, and
 * it also accepts an unscrambled fallback attribute.
 */
package com.calnolio.sarah.server.config.email;

import com.calnolio.sarah.server.config.server.ServerConfigElement;

import ln.base_data.Data;
import ln.base_data.text.Password;
import ln.base_encode.OTPKey;
import ln.base_util.Base64;
import ln.base_util.EncodingUtil;
import ln.base_util.TextFileUtil;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.mail.MailAccountConfig;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public class PersistentMailConfig extends DefaultPersistentObject
    implements ServerConfigElement, DefaultObjectGraphMember {

  private static final String ELEMENT_NAME = "MailAccountConfig";

  /**
   * Slot indices shared by readField, writeField and the _ln_ switches; each case number there
   * must match the constant here, so slot 7 is port in every switch.
   */
  private static final int PASSWORD_INDEX = 0;
  private static final int HOST_INDEX = 1;
  private static final int FROM_INDEX = 2;
  private static final int USER_NAME_INDEX = 3;
  private static final int ACTIVATED_INDEX = 4;
  private static final int NEEDS_AUTHENTICATION_INDEX = 5;
  private static final int START_TLS_INDEX = 6;
  private static final int PORT_INDEX = 7;

  private Password authenticationPassword;

  private String host;

  private String from;

  private String authenticationUserName;

  private boolean activated;

  private boolean needsAuthentication;

  private boolean useStartTLS;

  private int port;

  /**
   * Defaults are written first, then every slot, including the user name, is overwritten from the
   * given config, so the given values are what remains.
   */
  public PersistentMailConfig(MailAccountConfig mailAccountConfig) {
    Transaction transaction = Transaction.current();
    writeField(Password.NIL, PASSWORD_INDEX, transaction);
    writeField("", HOST_INDEX, transaction);
    writeField("", FROM_INDEX, transaction);
    writeField(false, ACTIVATED_INDEX, transaction);
    writeField(false, NEEDS_AUTHENTICATION_INDEX, transaction);
    writeField(true, START_TLS_INDEX, transaction);
    writeField(25, PORT_INDEX, transaction);

    writeField(mailAccountConfig.getAuthenticationPassword(), PASSWORD_INDEX, transaction);
    writeField(mailAccountConfig.getHost(), HOST_INDEX, transaction);
    writeField(mailAccountConfig.getFrom(), FROM_INDEX, transaction);
    writeField(mailAccountConfig.getAuthenticationUserName(), USER_NAME_INDEX, transaction);
    writeField(mailAccountConfig.isActivated(), ACTIVATED_INDEX, transaction);
    writeField(mailAccountConfig.isNeedsAuthentication(), NEEDS_AUTHENTICATION_INDEX, transaction);
    writeField(mailAccountConfig.isUseStartTLS(), START_TLS_INDEX, transaction);
    writeField(mailAccountConfig.getPort(), PORT_INDEX, transaction);
  }

  /**
   * Defaults come first because initByLNElement returns early when no MailAccountConfig child
   * exists, leaving password NIL, host and from empty, activated false, port 25 and StartTLS true;
   * the user name slot gets no default here.
   */
  public PersistentMailConfig(@NotNull LNElement lnElement) {
    Transaction transaction = Transaction.current();
    writeField(Password.NIL, PASSWORD_INDEX, transaction);
    writeField("", HOST_INDEX, transaction);
    writeField("", FROM_INDEX, transaction);
    writeField(false, ACTIVATED_INDEX, transaction);
    writeField(false, NEEDS_AUTHENTICATION_INDEX, transaction);
    writeField(true, START_TLS_INDEX, transaction);
    writeField(25, PORT_INDEX, transaction);

    initByLNElement(lnElement);
  }

  /**
   * The restore constructors hand the element straight to DefaultPersistentObject and write no
   * slots themselves.
   */
  public PersistentMailConfig(LogConstructorElement element) {
    super(element);
  }

  public PersistentMailConfig(InstanceConstructorElement element) {
    super(element);
  }

  /**
   * Builds a standalone MailAccountConfig element, but initByLNElement looks that element up as a
   * child of its argument, so a round trip needs it placed under a parent first.
   */
  @Override
  public @NotNull LNElement getLNElement() {
    Transaction transaction = Transaction.current();

    LNElement lnElement = new LNElement(ELEMENT_NAME);

    lnElement.setAttribute("activated", XMLUtil.toString(((Boolean) readField(ACTIVATED_INDEX, transaction)).booleanValue()));
    lnElement.setAttribute("from", XMLUtil.toString((String) readField(FROM_INDEX, transaction)));
    lnElement.setAttribute("host", XMLUtil.toString((String) readField(HOST_INDEX, transaction)));
    lnElement.setAttribute("port", XMLUtil.toString(((Integer) readField(PORT_INDEX, transaction)).intValue()));
    lnElement.setAttribute("needsAuthentication", XMLUtil.toString(((Boolean) readField(NEEDS_AUTHENTICATION_INDEX, transaction)).booleanValue()));
    lnElement.setAttribute("authenticationUserName", XMLUtil.toString((String) readField(USER_NAME_INDEX, transaction)));
    lnElement.setAttribute("useStartTLS", XMLUtil.toString(((Boolean) readField(START_TLS_INDEX, transaction)).booleanValue()));
    // The password attribute is written only for a non-NIL password, so reading back an element
    // without it leaves the slot's current password in place.
    if (!((Password) readField(PASSWORD_INDEX, transaction)).isNIL()) {
      // The OTP key decrypts the stored Password to clear text, which toScrambledBytes then
      // encodes for the attribute.
      byte[] key = OTPKey.get();
      lnElement.setAttribute("authenticationPassword",
          XMLUtil.toString(toScrambledBytes(((Password) readField(PASSWORD_INDEX, transaction)).decrypt(key))));
    }

    return lnElement;
  }

  /**
   * Copies all eight slots from the current transaction into a new config, in the argument order
   * the MailAccountConfig constructor takes.
   */
  public MailAccountConfig toMailAccountConfig() {
    Transaction transaction = Transaction.current();

    return new MailAccountConfig(
            (Boolean) readField(ACTIVATED_INDEX, transaction),
            (String) readField(HOST_INDEX, transaction),
            (Integer) readField(PORT_INDEX, transaction),
            (String) readField(FROM_INDEX, transaction),
            (Boolean) readField(NEEDS_AUTHENTICATION_INDEX, transaction),
            (String) readField(USER_NAME_INDEX, transaction),
            (Password) readField(PASSWORD_INDEX, transaction),
            (Boolean) readField(START_TLS_INDEX, transaction));
  }

  /**
   * Returns false and writes nothing when the parent has no MailAccountConfig child. Missing
   * attributes fall back to activated true, port 25 and no authentication, with from, host and
   * user name null.
   */
  public boolean initByLNElement(@NotNull LNElement parent) {
    Transaction transaction = Transaction.current();

    LNElement xmlElement = parent.getChild(ELEMENT_NAME);

    if (xmlElement == null) {
      return false;
    }

    writeField(XMLUtil.getBoolean(xmlElement, "activated", true), ACTIVATED_INDEX, transaction);
    writeField(XMLUtil.getString(xmlElement, "from", null), FROM_INDEX, transaction);
    writeField(XMLUtil.getString(xmlElement, "host", null), HOST_INDEX, transaction);
    writeField(XMLUtil.getInteger(xmlElement, "port", 25), PORT_INDEX, transaction);
    writeField(XMLUtil.getBoolean(xmlElement, "needsAuthentication", false), NEEDS_AUTHENTICATION_INDEX, transaction);
    writeField(XMLUtil.getString(xmlElement, "authenticationUserName", null), USER_NAME_INDEX, transaction);

    // A scrambled authenticationPassword wins; the plain blankAuthenticationPassword attribute is
    // read only when the scrambled one is absent.
    byte[] authPass = XMLUtil.getByteArray(xmlElement, "authenticationPassword");
    if (authPass != null) {
      writeField(decodePassword(authPass), PASSWORD_INDEX, transaction);
    } else if (XMLUtil.containsAttribute(xmlElement, "blankAuthenticationPassword")) {
      String pwString = XMLUtil.getString(xmlElement, "blankAuthenticationPassword");
      writeField(Password.valueOf(pwString), PASSWORD_INDEX, transaction);
    }

    // Unlike the constructors' default of true, an element without useStartTLS reads as false.
    writeField(XMLUtil.getBoolean(xmlElement, "useStartTLS", false), START_TLS_INDEX, transaction);
    return true;
  }

  /**
   * Undoes toScrambledBytes: it descrambles, turns the Windows-1252 bytes back into text and wraps
   * the text as a Password; a null input yields NIL.
   */
  private @NotNull Password decodePassword(byte[] xmlPassword) {
    if (xmlPassword == null) {
      return Password.NIL;
    }
    byte[] descrambled = unscramble(xmlPassword);
    String decoded = TextFileUtil.fromByteArrayWindows1252(descrambled);

    return Password.valueOf(decoded);
  }

  // Inverse of scramble: Base64-decodes, removes the position-dependent offset and reverses the bytes.
  private byte[] unscramble(byte[] chars) {
    byte[] ret;
    try {
      // Malformed Base64 is rethrown as an unchecked RuntimeException carrying only the message.
      ret = Base64.decode(chars);
    } catch (Base64.Base64FormatException e1) {
      throw new RuntimeException(e1.getMessage());
    }
    for (int i = 0; i < ret.length; i++) {
      // Byte arithmetic wraps modulo 256, so this subtraction exactly cancels the addition in
      // scramble; since ^ is XOR, i=0 gives 7*26=182, i=1 gives 8*39=312, which wraps to 56, and
      // i=2 gives 0.
      ret[i] -= (7 + i) * ((i ^ 2) * 13);
    }
    return reverse(ret);
  }

  // Reverses the bytes, adds a position-dependent offset to each and Base64-encodes the result.
  private byte[] scramble(byte[] chars) {
    // reverse returns a new array, so the offset loop never changes the caller's bytes; the offset
    // for each position is applied after reversal, matching unscramble, which removes it before
    // reversing back.
    chars = reverse(chars);
    for (int i = 0; i < chars.length; i++) {
      chars[i] += (7 + i) * ((i ^ 2) * 13);
    }
    return Base64.encode(chars);
  }

  private byte[] toScrambledBytes(@NotNull String clearText) {
    byte[] bytes = EncodingUtil.toByteArrayWindows1252(clearText);
    return scramble(bytes);
  }

  /**
   * Copies into a new array in reverse order; an empty input gives an empty array.
   */
  private byte[] reverse(byte[] chars) {
    byte[] reversed = new byte[chars.length];
    for (int i = 0; i < chars.length; i++) {
      reversed[chars.length - i - 1] = chars[i];
    }
    return reversed;
  }

  // Index-based field access used by the persistence layer.
  public Object _ln_getFieldValue(int index) {
    switch (index) {
      case 0:
        return authenticationPassword;
      case 1:
        return host;
      case 2:
        return from;
      case 3:
        return authenticationUserName;
      case 4:
        return activated;
      case 5:
        return needsAuthentication;
      case 6:
        return useStartTLS;
      case 7:
        return port;
      default:
        throw new IllegalStateException("wrong index: " + index);
    }
  }

  /**
   * Assignments to the boolean and int fields unbox the value, so null for slots 4 to 7 throws
   * NullPointerException.
   */
  public void _ln_setFieldValue(int index, Object value) {
    switch (index) {
      case 0:
        authenticationPassword = (Password) value;
        return;
      case 1:
        host = (String) value;
        return;
      case 2:
        from = (String) value;
        return;
      case 3:
        authenticationUserName = (String) value;
        return;
      case 4:
        activated = (Boolean) value;
        return;
      case 5:
        needsAuthentication = (Boolean) value;
        return;
      case 6:
        useStartTLS = (Boolean) value;
        return;
      case 7:
        port = (Integer) value;
        return;
      default:
        throw new IllegalStateException("wrong index: " + index);
    }
  }

  @Override
  public int _ln_getFieldCount() {
    return 8;
  }

  @Override
  public String _ln_getFieldName(int index) {
    switch (index) {
      case 0:
        return "authenticationPassword";
      case 1:
        return "host";
      case 2:
        return "from";
      case 3:
        return "authenticationUserName";
      case 4:
        return "activated";
      case 5:
        return "needsAuthentication";
      case 6:
        return "useStartTLS";
      case 7:
        return "port";
      default:
        throw new IllegalStateException("wrong index: " + index);
    }
  }

  /**
   * All eight slots are held directly rather than in swap storage; any other index throws.
   */
  public boolean _ln_isSwappedField(int index) {
    switch (index) {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
        return false;
      default:
        throw new IllegalStateException("wrong index: " + index);
    }
  }

  /**
   * Slot reads and writes go through the transaction's change manager, not the Java fields; the
   * persistence layer fills those fields through _ln_setFieldValue.
   */
  private Object readField(int index, Transaction transaction) {
    return _ln_getChangeManager(transaction).getFieldValue(this, index, transaction);
  }

  private void writeField(Object value, int index, Transaction transaction) {
    _ln_getChangeManager(transaction).setFieldValue(this, index, value, transaction);
  }

  private Object readSwapField(int index, Transaction transaction) {
    return transaction.readSwapData(this, index + super._ln_getFieldCount());
  }

  private void writeSwapField(Object value, int index, Transaction transaction) {
    transaction.writeSwapData(this, index + super._ln_getFieldCount(), (Data) value);
  }

}
