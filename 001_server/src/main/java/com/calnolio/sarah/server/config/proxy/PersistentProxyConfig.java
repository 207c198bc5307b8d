package com.calnolio.sarah.server.config.proxy;

import com.calnolio.lisa.web.client.ProxyConfig;
import com.calnolio.sarah.server.config.server.ServerConfigElement;

import ln.base_data.Data;
import ln.base_util.Base64;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.persistent.collections.PersistentByteArray;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;

/**
 * Class for storing the proxy server configuration.
 *
 * The LN element answered by this class looks like this:
 *
 * {@code
 * <ProxyConfig useMode="byte" host="string" port="int" useProxyAuthentication="boolean" userName="string" password="byte[]"/>
 * }
 */
public class PersistentProxyConfig extends DefaultPersistentObject implements ServerConfigElement,
    DefaultObjectGraphMember {

  /** The XML element name of this server element. */
  private static String ELEMENT_NAME = "ProxyConfig";

  /** IMDB field for the proxy use mode [XML: useMode]. */
  private byte useMode;

  /** IMDB field for the host [XML: host] of the proxy server. */
  private String manualProxyHost;

  /** IMDB field for the port [XML: port] of the proxy server. */
  private int manualProxyPort;

  /** IMDB field whether the proxy server uses authentication [XML: useProxyAuthentication]. */
  private boolean useProxyAuthentication;

  /** IMDB field for the proxy server user name [XML: userName]. */
  private String userName;

  /** IMDB field for the proxy server password [XML: password]. */
  private PersistentByteArray password;

  // index constants
  private static int USE_MODE_INDEX = 0;
  private static int HOST_INDEX = 1;
  private static int PORT_INDEX = 2;
  private static int USE_PROXY_AUTH_INDEX = 3;
  private static int USER_NAME_INDEX = 4;
  private static int PASSWORD_INDEX = 5;
  private static int SPARE_INDEX = 6;



  /**
   * Create a new {@link PersistentProxyConfig} instance from a serializable {@link ProxyConfig} object.
   *
   * @param proxyConfig an instance of the ProxyConfig to copy.
   * @return an instance of {@link PersistentProxyConfig} with the given values.
   */
  public static PersistentProxyConfig fromSerializable(ProxyConfig proxyConfig) {
    return new PersistentProxyConfig(proxyConfig);
  }

  /**
   * Create a new {@link PersistentProxyConfig} from a LN element using the default name
   * "ProxyConfig".
   *
   * The element must be included in the given element.
   *
   * If the element can not be read from element, default values will be used.
   *
   * @param element the XML element to read the configuration params from.
   */
  public PersistentProxyConfig(LNElement element) {
      this(element, ELEMENT_NAME);
  }

  /**
   * Create a new {@link PersistentProxyConfig} from a LN element with the given name.
   *
   * The element must be included in the given element.
   *
   * If the element can not be read from element, default values will be used.
   *
   * @param element the XML element to read the configuration params from.
   * @param proxyConfigElementName the name which the configuration element should get.
   */
  public PersistentProxyConfig(LNElement element, String proxyConfigElementName) {
    LNElement proxyConfigElement = element.getChild(proxyConfigElementName);
    if (proxyConfigElement != null) {
      byte useMode = XMLUtil.getByte(proxyConfigElement, "useMode");
      if (useMode == 0) {
        //Without a useMode attribute, the mode is derived
        //from the boolean useProxy attribute
        boolean useProxy = XMLUtil.getBoolean(proxyConfigElement, "useProxy", false);
        if (useProxy) {
          this.useMode = 3;
        } else {
          this.useMode = 1;
        }
      } else {
        this.useMode = useMode;
      }
      this.manualProxyHost = XMLUtil.getString(proxyConfigElement, "host");
      this.manualProxyPort = XMLUtil.getInteger(proxyConfigElement, "port");
      this.useProxyAuthentication = XMLUtil
          .getBoolean(proxyConfigElement, "useProxyAuthentication", false);
      this.userName = XMLUtil.getString(proxyConfigElement, "userName");
      byte[] decodedPassword = decodePassword(XMLUtil.getByteArray(proxyConfigElement, "password"));
      this.password = new PersistentByteArray(decodedPassword, false);
    } else {
      this.useMode = 4;
      this.manualProxyHost = null;
      this.manualProxyPort = 0;
      this.useProxyAuthentication = false;
      this.userName = null;
      this.password = new PersistentByteArray();
    }

  }

  /**
   * Private constructor from a serializable {@link ProxyConfig} object.
   *
   * @param proxyConfig an instance of the ProxyConfig to copy.
   */
  private PersistentProxyConfig(ProxyConfig proxyConfig) {
    this.useMode = proxyConfig.getUseMode();
    this.manualProxyHost = proxyConfig.getManualProxyHost();
    this.manualProxyPort = proxyConfig.getManualProxyPort();
    this.useProxyAuthentication = proxyConfig.isUseProxyAuthentication();
    this.userName = proxyConfig.getUserName();
    this.password = new PersistentByteArray(proxyConfig.getPasswordCipher(), false);
  }

  @NotNull
  public ProxyConfig toSerializable() {
    return new ProxyConfig(useMode, manualProxyHost, manualProxyPort, useProxyAuthentication,
        userName, password.getArray(false));
  }

  @Override
  @NotNull
  public LNElement getLNElement() {
    LNElement proxyConfig = new LNElement(ELEMENT_NAME);
    proxyConfig.setAttribute("useMode", XMLUtil.toString(useMode));
    proxyConfig.setAttribute("host", XMLUtil.toString(manualProxyHost));
    proxyConfig.setAttribute("port", XMLUtil.toString(manualProxyPort));
    proxyConfig.setAttribute("useProxyAuthentication", XMLUtil.toString(useProxyAuthentication));
    proxyConfig.setAttribute("userName", XMLUtil.toString(userName));
    byte[] password = encodePassword(this.password.getArray(false));
    proxyConfig.setAttribute("password", XMLUtil.toString(password));
    return proxyConfig;
  }

  /**
   * Decode the password loaded from the XML element.
   * @param password the bytes to decode.
   * @return the decoded password bytes.
   */
  @Contract("null -> null; !null -> !null")
  private byte[] decodePassword(byte[] password) {
    if (password == null) {
      return null;
    }
    try {
      password = Base64.decode(password);
      for (int i=0; i<password.length; i++) {
        password[i] = (byte) (password[i] - (i ^ 2)*13 * (i + 7));
      }
      return reverseBytes(password);
    } catch (Base64.Base64FormatException e) {
      throw new RuntimeException(e.getMessage());
    }
  }

  /**
   * Encode the password to be stored in the XML element.
   * @param password the bytes to encode.
   * @return the encoded password bytes.
   */
  private byte[] encodePassword(byte[] password) {
    if (password == null) {
      return null;
    }
    password = reverseBytes(password);
    for (int i=0; i<password.length; i++) {
      password[i] = (byte) (password[i] + (i ^ 2)*13 * (i + 7));
    }
    return Base64.encode(password);
  }

  /**
   * Reverse the given byte array.
   * @param bytes the byte array to reverse.
   * @return the reversed byte array.
   */
  private byte[] reverseBytes(byte[] bytes) {
    byte[] result = new byte[bytes.length];
    for (int i=0; i<bytes.length; i++) {
      result[result.length-i-1] = bytes[i];
    }
    return result;
  }

  // Field access by index for the persistence layer.

  public Object _ln_getFieldValue(int index) {
    switch (index) {
      case 0:
        return useMode;
      case 1:
        return manualProxyHost;
      case 2:
        return manualProxyPort;
      case 3:
        return useProxyAuthentication;
      case 4:
        return userName;
      case 5:
        return password;
      default:
        break;
    }
    throw new IllegalStateException("wrong index: " + index);
  }

  public void _ln_setFieldValue(int index, Object value) {
    switch (index) {
      case 0:
        useMode = (Byte) value;
        return;
      case 1:
        manualProxyHost = (String) value;
        return;
      case 2:
        manualProxyPort = (Integer) value;
        return;
      case 3:
        useProxyAuthentication = (Boolean) value;
        return;
      case 4:
        userName = (String) value;
        return;
      case 5:
        password = (PersistentByteArray) value;
        return;
      default:
        break;
    }
    throw new IllegalStateException("wrong index: " + index);
  }

  @Override
  public int _ln_getFieldCount() {
    return 6;
  }

  @Override
  public String _ln_getFieldName(int index) {
    switch (index) {
      case 0:
        return "useMode";
      case 1:
        return "manualProxyHost";
      case 2:
        return "manualProxyPort";
      case 3:
        return "useProxyAuthentication";
      case 4:
        return "userName";
      case 5:
        return "password";
      default:
        break;
    }
    throw new IllegalStateException("wrong index: " + index);
  }

  public boolean _ln_isSwappedField(int index) {
    switch (index) {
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
      default:
        break;
    }
    throw new IllegalStateException("wrong index: " + index);
  }

  private Object readFieldValue(int index, Transaction transaction) {
    return _ln_getChangeManager(transaction).getFieldValue(this, index + 0, transaction);
  }

  private void writeFieldValue(Object value, int index, Transaction transaction) {
    _ln_getChangeManager(transaction).setFieldValue(this, index + 0, value, transaction);
  }

  private Object readSwapData(int index, Transaction transaction) {
    return transaction.readSwapData(this, index + super._ln_getFieldCount());
  }

  private void writeSwapData(Object value, int index, Transaction transaction) {
    transaction.writeSwapData(this, index + super._ln_getFieldCount(), (Data) value);
  }

  public PersistentProxyConfig(LogConstructorElement element) {
    super(element);
  }

  public PersistentProxyConfig(InstanceConstructorElement element) {
    super(element);
  }

}
