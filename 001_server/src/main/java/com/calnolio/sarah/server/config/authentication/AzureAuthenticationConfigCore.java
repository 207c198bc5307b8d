/*
 * Stores an Azure client id, authority and secret key as persistent fields of an in-memory
 * database object and builds an msal4j ConfidentialClientApplication from them. Every field access
 * goes through readField or writeField with the current Transaction, which delegates to the change
 * manager rather than touching the Java fields directly. The public getters, configValid and
 * fillPanelData wrap their reads in SystemDatabase.ensureReadAccessOnSystemIMDB. The _ln_ methods
 * map slot indices 0 to 2 onto clientId, authority and secretKey, and throw IllegalStateException
 * for any other index.
 */
package com.calnolio.sarah.server.config.authentication;

import com.calnolio.sarah.server.config.SystemDatabase;
import com.microsoft.aad.msal4j.ClientCredentialFactory;
import com.microsoft.aad.msal4j.ConfidentialClientApplication;

import java.net.MalformedURLException;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.text.Password;
import ln.base_data.text.Text;
import ln.base_log.Logger;
import ln.base_util.StringUtil;
import ln.imdb.Persistent;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

@Persistent
public class AzureAuthenticationConfigCore extends DefaultPersistentObject implements DefaultObjectGraphMember {

    private String clientId;

    private String authority;

    private Password secretKey;

    // indices of the persistent fields
    private static int clientIdIndex = 0;
    private static int authorityIndex = 1;
    private static int secretKeyIndex = 2;
    private static int spareIndex = 3;

    @SuppressWarnings("checked")
    AzureAuthenticationConfigCore(@NotNull String clientId, @NotNull String authority, @NotNull Password secretKey) {
        super();
        Transaction txn = Transaction.current();

        // The secret key slot is first set to Password.NIL and then replaced with the given secret
        // after the other two fields are written.
        writeField(Password.NIL, secretKeyIndex, txn);
        writeField(clientId, clientIdIndex, txn);
        writeField(authority, authorityIndex, txn);

        writeField(secretKey, secretKeyIndex, txn);
    }

    /**
     * Creates the configuration from its XML element.
     */
    @SuppressWarnings("checked")
    public AzureAuthenticationConfigCore(@NotNull LNElement element) {
        super();
        Transaction txn = Transaction.current();
        // Presets the secret key to NIL; readAttributes then sets every slot, storing NIL again
        // when the XML has no secretKey attribute.
        writeField(Password.NIL, secretKeyIndex, txn);
        readAttributes(element);
    }

    /**
     * Reads client id, secret and authority through the getters; a MalformedURLException from the
     * authority is logged and rethrown as IllegalArgumentException.
     */
    public ConfidentialClientApplication buildApp() {
        try {
            return ConfidentialClientApplication.builder(this.getClientId(),
                            ClientCredentialFactory.createFromSecret(this.getSecretKey().stringValue()))
                    .authority(this.getAuthority())
                    .build();
        } catch (MalformedURLException ex) {
            Logger.fatal(Text.valueOf("Could not create ms azure app by config"), ex);
            throw new IllegalArgumentException(ex);
        }
    }

    @SuppressWarnings("checked")
    boolean configValid() {
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
            Transaction txn = Transaction.current();
            boolean valid =
                    !StringUtil.isEmpty((String) readField(clientIdIndex, txn))
                            && !StringUtil.isEmpty((String) readField(authorityIndex, txn))
                            && readField(secretKeyIndex, txn) != null
                            && !((Password) readField(secretKeyIndex, txn)).isNIL();
            if (valid) {
                buildApp();
            }
            return valid;
        });
    }

    public String getClientId() {
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
            Transaction txn = Transaction.current();
            return (String) readField(clientIdIndex, txn);
        });
    }

    public String getAuthority() {
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
            Transaction txn = Transaction.current();
            return (String) readField(authorityIndex, txn);
        });
    }

    public Password getSecretKey() {
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
            Transaction txn = Transaction.current();
            return (Password) readField(secretKeyIndex, txn);
        });
    }

    @SuppressWarnings("checked")
    void writeAttributes(@NotNull LNElement element) {
        Transaction txn = Transaction.current();

        element.setAttribute("clientId", XMLUtil.toString((String) readField(clientIdIndex, txn)));
        element.setAttribute("authority", XMLUtil.toString((String) readField(authorityIndex, txn)));
        element.setAttribute("secretKey", XMLUtil.toString(((Password) readField(secretKeyIndex, txn)).stringValue()));
    }

    void fillPanelData(@NotNull Map<String, Object> panelData) {
        SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
            Transaction txn = Transaction.current();

            // The secret key entry is the Password object itself, not its string value.
            panelData.put("azureClientId", readField(clientIdIndex, txn));
            panelData.put("azureAuthority", readField(authorityIndex, txn));
            panelData.put("azureSecretKey", readField(secretKeyIndex, txn));
        });
    }

    /**
     * A missing clientId or authority attribute is stored as null, which configValid then treats
     * as invalid.
     */
    private void readAttributes(@NotNull LNElement element) {
        Transaction txn = Transaction.current();

        writeField(XMLUtil.getString(element, "clientId", null), clientIdIndex, txn);
        writeField(XMLUtil.getString(element, "authority", null), authorityIndex, txn);

        String p = XMLUtil.getString(element, "secretKey", null);
        writeField(p == null ? Password.NIL : Password.valueOf(p), secretKeyIndex, txn);
    }

    /**
     * Returns the raw Java field for a slot; index 3, though named spareIndex above, has no case
     * here and throws.
     */
    public Object _ln_getFieldValue(int index) {
        switch (index) {

            case 0: {
                return clientId;
            }
            case 1: {
                return authority;
            }
            case 2: {
                return secretKey;
            }
        }
        throw new IllegalStateException("wrong index: " + index);
    }

    public void _ln_setFieldValue(int index, Object object) {
        switch (index) {

            case 0: {
                clientId = (java.lang.String) object;
                break;
            }
            case 1: {
                authority = (java.lang.String) object;
                break;
            }
            case 2: {
                secretKey = (ln.base_data.text.Password) object;
                break;
            }
            default: {
                throw new IllegalStateException("wrong index: " + index);
            }
        }
    }

    @Override
    public int _ln_getFieldCount() {
        return 3;
    }

    @Override
    @NotNull
    public String _ln_getFieldName(int index) {
        switch (index) {

            case 0: {
                return "clientId";
            }
            case 1: {
                return "authority";
            }
            case 2: {
                return "secretKey";
            }
        }
        throw new IllegalStateException("wrong index: " + index);
    }

    /**
     * No slot uses swap storage, because all three indices return false.
     */
    public boolean _ln_isSwappedField(int index) {
        switch (index) {

            case 0:
                return false;

            case 1:
                return false;

            case 2:
                return false;

        }
        throw new IllegalStateException("wrong index: " + index);
    }

    @SuppressWarnings("checked")
    private Object readField(int idx, @NotNull Transaction txn) {
        return _ln_getChangeManager(txn).getFieldValue(this, idx + 0, txn);
    }

    @SuppressWarnings("checked")
    private void writeField(Object obj, int idx, @NotNull Transaction txn) {
        _ln_getChangeManager(txn).setFieldValue(this, idx + 0, obj, txn);
    }

    @SuppressWarnings("checked")
    private Object readSwapData(int idx, @NotNull Transaction txn) {
        return txn.readSwapData(this, idx + super._ln_getFieldCount());
    }

    @SuppressWarnings("checked")
    private void writeSwapData(Object obj, int idx, @NotNull Transaction txn) {
        txn.writeSwapData(this, idx + super._ln_getFieldCount(), (Data) obj);
    }


    /**
     * Hands the element to the superclass without writing any fields, unlike the two constructors
     * above.
     */
    public AzureAuthenticationConfigCore(LogConstructorElement el) {
        super(el);
    }

    public AzureAuthenticationConfigCore(InstanceConstructorElement el) {
        super(el);
    }
}
