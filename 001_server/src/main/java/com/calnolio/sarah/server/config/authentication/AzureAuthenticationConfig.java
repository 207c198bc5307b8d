/*
 * Stores the Azure Active Directory login settings as a persistent object in the system database.
 * It holds a core with the client ID, authority and secret, the valid period in weeks, and a map
 * from client nonce strings to stored accounts. The three values sit in indexed fields that are
 * read and written through the change manager of the current transaction. The plain Java fields
 * are touched only by the _ln_ accessors the persistence layer calls. The account map is replaced
 * rather than edited: putAccount and removeToken write an edited copy, and cleanUp writes an empty
 * map. The settings come in from an XML element or panel data and go out as XML, panel data, a
 * REST configuration and one change event.
 */
package com.calnolio.sarah.server.config.authentication;

import com.calnolio.sarah.server.changeevent.SystemChangeEventInfo;
import com.calnolio.sarah.server.changeevent.parameter.AuthenticationDataChangeParameter;
import com.calnolio.sarah.server.changeevent.parameter.SecretStringChangeParameter;
import com.calnolio.sarah.server.changeevent.parameter.StringChangeParameter;
import com.calnolio.sarah.server.config.SystemDatabase;
import com.calnolio.sarah.server.config.authentication.persistent.PersistentAzureAccount;
import com.calnolio.sarah.server.config.server.ServerConfig;
import com.calnolio.sarah.shared.config.authentication.AzureClientConfiguration;
import com.calnolio.sarah.shared.config.authentication.ExternalAuthenticationClientConfiguration;
import com.calnolio.sarah.shared.misc.ExternalAuthenticationType;

import com.microsoft.aad.msal4j.ConfidentialClientApplication;
import com.microsoft.aad.msal4j.IAccount;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import ln.base_data.text.Password;
import ln.base_data.time.point.UTC;
import ln.imdb.Persistent;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * External authentication by Azure Active Directory: the client application (client ID, authority,
 * secret), how many weeks a login stays valid, and the accounts of the logins, each under the nonce
 * of the client that started it.
 */
@Persistent
public final class AzureAuthenticationConfig extends DefaultPersistentObject
        implements ExternalAuthenticationConfig, TokenBasedAuthenticationConfig, DefaultObjectGraphMember {

    /**
     * Logins stay valid this many weeks unless set otherwise.
     */
    private static final int DEFAULT_VALID_PERIOD_WEEKS = 4;
    /**
     * 604,800,000 ms. It is a long, so in isAccountValid the int week count is multiplied in long
     * arithmetic: 4 weeks give 2,419,200,000, which is beyond the int range.
     */
    private static final long MILLIS_PER_WEEK = 7L * 24L * 60L * 60L * 1000L;

    /**
     * Positions of the three persisted fields; they must agree with the cases in
     * _ln_getFieldValue, _ln_setFieldValue and _ln_getFieldName.
     */
    private static final int CORE_INDEX = 0;
    private static final int VALID_PERIOD_INDEX = 1;
    private static final int ACCOUNTS_INDEX = 2;

    /**
     * Filled only through _ln_setFieldValue; the methods here read the values through readField,
     * not from these fields.
     */
    private AzureAuthenticationConfigCore core;
    private Integer validPeriodWeeks;
    private HashMap<String, PersistentAzureAccount> accounts;

    /**
     * Reads the configuration from its element, as written by {@link #getLNElement(String)}.
     */
    AzureAuthenticationConfig(@NotNull LNElement element) {
        // Every write below uses this transaction, so the constructor must run where
        // Transaction.current() is available.
        Transaction txn = Transaction.current();
        writeField(new AzureAuthenticationConfigCore(element), CORE_INDEX, txn);
        // A missing "validPeriod" attribute gives 4 weeks.
        writeField(XMLUtil.getInteger(element, "validPeriod", DEFAULT_VALID_PERIOD_WEEKS), VALID_PERIOD_INDEX, txn);
        HashMap<String, PersistentAzureAccount> map = new HashMap<>();
        // Each "Account" child is keyed by its "nonce" attribute; a later child with the same
        // nonce replaces an earlier one.
        for (LNElement child : element.getChildren("Account")) {
            map.put(child.getAttribute("nonce"), new PersistentAzureAccount(child));
        }
        writeField(map, ACCOUNTS_INDEX, txn);
    }

    /**
     * Takes the settings of the panel; the accounts of the old configuration are kept.
     */
    AzureAuthenticationConfig(@NotNull Map<String, Object> panelData, @Nullable ExternalAuthenticationConfig oldConfig) {
        Transaction txn = Transaction.current();
        // Only a Password value is taken as the secret; a missing key or a value of another type
        // gives Password.NIL.
        Object secret = panelData.get("azureSecretKey");
        writeField(new AzureAuthenticationConfigCore((String) panelData.get("azureClientId"), (String) panelData.get("azureAuthority"),
                secret instanceof Password ? (Password) secret : Password.NIL), CORE_INDEX, txn);
        // A missing or non-Integer week value falls back to 4.
        Object weeks = panelData.get("azureValidPeriod");
        writeField(weeks instanceof Integer ? (Integer) weeks : DEFAULT_VALID_PERIOD_WEEKS, VALID_PERIOD_INDEX, txn);
        // Logins carry over only when the old configuration is also Azure, as a copy of its map.
        // Switching from another type, or having no old configuration, starts with no accounts.
        writeField(oldConfig instanceof AzureAuthenticationConfig ? ((AzureAuthenticationConfig) oldConfig).copyAccounts() : new HashMap<>(),
                ACCOUNTS_INDEX, txn);
    }

    /**
     * Used by the persistence layer to rebuild the object; no field is written here.
     */
    public AzureAuthenticationConfig(LogConstructorElement element) {
        super(element);
    }

    public AzureAuthenticationConfig(InstanceConstructorElement element) {
        super(element);
    }

    private AzureAuthenticationConfigCore core() {
        // The read runs inside ensureReadAccessOnSystemIMDB, which returns the value of the
        // lambda.
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> (AzureAuthenticationConfigCore) readField(CORE_INDEX, Transaction.current()));
    }

    private int validPeriodWeeks() {
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> (Integer) readField(VALID_PERIOD_INDEX, Transaction.current()));
    }

    @SuppressWarnings("unchecked")
    private HashMap<String, PersistentAzureAccount> copyAccounts() {
        // Returns a new HashMap, so callers can edit it without changing the stored map until they
        // write it back.
        return SystemDatabase.ensureReadAccessOnSystemIMDB(
                () -> new HashMap<>((Map<String, PersistentAzureAccount>) readField(ACCOUNTS_INDEX, Transaction.current())));
    }

    public String getClientId() {
        return core().getClientId();
    }

    public String getAuthority() {
        return core().getAuthority();
    }

    /**
     * @return the client application of the configuration for the authorization service
     */
    @NotNull
    public ConfidentialClientApplication buildApp() {
        return core().buildApp();
    }

    /**
     * Keeps the account of a login under the nonce of the client that started it. Needs a write
     * access on the system database.
     */
    public void putAccount(@NotNull UUID nonce, @NotNull IAccount account) {
        // Copy, edit, write back. A nonce that is already present has its account replaced.
        HashMap<String, PersistentAzureAccount> map = copyAccounts();
        map.put(nonce.toString(), new PersistentAzureAccount(account));
        writeField(map, ACCOUNTS_INDEX, Transaction.current());
    }

    /**
     * @return whether the account is one of this configuration's logins and was used within the
     *         valid period
     */
    public boolean isAccountValid(@NotNull PersistentAzureAccount account) {
        // containsValue scans the stored accounts and compares them with equals. An account that
        // is not held by this configuration is invalid whatever its access time.
        if (!copyAccounts().containsValue(account)) {
            return false;
        }
        UTC lastAccess = account.getLastAccess();
        // Example: with 4 weeks and now = T, the cutoff is T − 2,419,200,000 ms, and the last
        // access must be strictly after it. A null or NIL last access is always invalid.
        return lastAccess != null && !lastAccess.isNIL()
                && lastAccess.isAfter(UTC.valueOf(System.currentTimeMillis() - validPeriodWeeks() * MILLIS_PER_WEEK));
    }

    /**
     * Drops the login kept under the nonce.
     */
    @Override
    public void removeToken(@NotNull String token) {
        // The token is the nonce key. The map is written back only when an entry was removed, so
        // an unknown token causes no write.
        SystemDatabase.ensureWriteAccessOnSystemIMDB(() -> {
            HashMap<String, PersistentAzureAccount> map = copyAccounts();
            if (map.remove(token) != null) {
                writeField(map, ACCOUNTS_INDEX, Transaction.current());
            }
        });
    }

    @Override
    public ExternalAuthenticationType getType() {
        return ExternalAuthenticationType.AZURE;
    }

    @Override
    public boolean configValid() {
        return core().configValid();
    }

    /**
     * The logins are dropped.
     */
    @Override
    public void cleanUp() {
        // Only the logins are cleared; the client settings and the valid period stay.
        SystemDatabase.ensureWriteAccessOnSystemIMDB(() -> writeField(new HashMap<String, PersistentAzureAccount>(), ACCOUNTS_INDEX, Transaction.current()));
    }

    @Override
    public LNElement getLNElement(String elementName) {
        // Core and valid period are read straight in the current transaction, so a caller needs
        // one.
        Transaction txn = Transaction.current();
        LNElement element = new LNElement(elementName);
        ((AzureAuthenticationConfigCore) readField(CORE_INDEX, txn)).writeAttributes(element);
        element.setAttribute("validPeriod", XMLUtil.toString(((Integer) readField(VALID_PERIOD_INDEX, txn)).intValue()));
        // Each account becomes an "Account" child carrying its nonce, which is the form the XML
        // constructor reads back.
        for (Map.Entry<String, PersistentAzureAccount> entry : copyAccounts().entrySet()) {
            LNElement account = entry.getValue().getLNElement("Account");
            account.setAttribute("nonce", entry.getKey());
            element.addChild(account);
        }
        return element;
    }

    @Override
    public void fillPanelData(Map<String, Object> panelData) {
        // The redirect URL is derived, not stored; the panel constructor reads no
        // "azureRedirectUrl" key.
        core().fillPanelData(panelData);
        panelData.put("azureValidPeriod", validPeriodWeeks());
        panelData.put("azureRedirectUrl", getRedirectUrl());
    }

    /**
     * @return the address the authorization service sends the logins back to
     */
    @NotNull
    private static String getRedirectUrl() {
        String base = ServerConfig.getInstance().getHttpHost().getURL();
        // One trailing slash of the host URL is dropped so the joined path has no double slash:
        // "x/" plus "/auth/…" gives "x/auth/…".
        return (base.endsWith("/") ? base.substring(0, base.length() - 1) : base) + getLoginUrlPath();
    }

    @NotNull
    private static String getLoginUrlPath() {
        // Shared by getRedirectUrl and getRestConfig, so both name the same login path.
        return "/auth/" + ExternalAuthenticationType.AZURE.getId();
    }

    @Override
    public ExternalAuthenticationClientConfiguration getRestConfig() {
        return new AzureClientConfiguration(getLoginUrlPath());
    }

    /**
     * Always one event, which lists the settings that changed (all of them if the old configuration
     * is of another type); the secret is only named.
     */
    @NotNull
    @Override
    public List<SystemChangeEventInfo> calculateChanges(@Nullable ExternalAuthenticationConfig other, long changeEventId) {
        // The old and new values are compared setting by setting. For the secret, the parameter
        // records only that it changed, not the value.
        List changeParameters = new ArrayList<>();
        AzureAuthenticationConfigCore newCore = core();
        if (other instanceof AzureAuthenticationConfig) {
            AzureAuthenticationConfigCore oldCore = ((AzureAuthenticationConfig) other).core();
            if (!Objects.equals(oldCore.getClientId(), newCore.getClientId())) {
                changeParameters.add(new StringChangeParameter(1089, newCore.getClientId()));
            }
            if (!Objects.equals(oldCore.getAuthority(), newCore.getAuthority())) {
                changeParameters.add(new StringChangeParameter(1090, newCore.getAuthority()));
            }
            if (!Objects.equals(oldCore.getSecretKey(), newCore.getSecretKey())) {
                changeParameters.add(new SecretStringChangeParameter(1091));
            }
            if (((AzureAuthenticationConfig) other).validPeriodWeeks() != validPeriodWeeks()) {
                changeParameters.add(new StringChangeParameter(1092, Integer.toString(validPeriodWeeks())));
            }
        } else {
            changeParameters.add(new StringChangeParameter(1089, newCore.getClientId()));
            changeParameters.add(new StringChangeParameter(1090, newCore.getAuthority()));
            changeParameters.add(new SecretStringChangeParameter(1091));
            changeParameters.add(new StringChangeParameter(1092, Integer.toString(validPeriodWeeks())));
        }
        // All parameters go into one AuthenticationDataChangeParameter. The event is returned even
        // when the list is empty because nothing changed.
        return Collections.singletonList(new SystemChangeEventInfo(changeEventId, (short) 22, -8L, 1007,
                Collections.singleton(AuthenticationDataChangeParameter.of(changeParameters))));
    }

    @NotNull
    @Override
    public String addStatusTo(@NotNull String message) {
        // No status text is added; the message is returned unchanged.
        return message;
    }

    @Override
    public Object _ln_getFieldValue(int index) {
        // Index order follows CORE_INDEX, VALID_PERIOD_INDEX and ACCOUNTS_INDEX; any other index
        // throws.
        switch (index) {
            case 0:
                return core;
            case 1:
                return validPeriodWeeks;
            case 2:
                return accounts;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void _ln_setFieldValue(int index, Object value) {
        switch (index) {
            case 0:
                core = (AzureAuthenticationConfigCore) value;
                return;
            case 1:
                validPeriodWeeks = (Integer) value;
                return;
            case 2:
                accounts = (HashMap<String, PersistentAzureAccount>) value;
                return;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    @Override
    public int _ln_getFieldCount() {
        // Must equal the number of indexed cases above.
        return 3;
    }

    @Override
    public String _ln_getFieldName(int index) {
        switch (index) {
            case 0:
                return "core";
            case 1:
                return "validPeriodWeeks";
            case 2:
                return "accounts";
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    @Override
    public boolean _ln_isSwappedField(int index) {
        return false;
    }

    private Object readField(int index, Transaction txn) {
        // Reads go through the change manager of the given transaction rather than the plain
        // fields.
        return _ln_getChangeManager(txn).getFieldValue(this, index, txn);
    }

    private void writeField(Object value, int index, Transaction txn) {
        // Writes go through the change manager too; _ln_setFieldValue is left to the persistence
        // layer.
        _ln_getChangeManager(txn).setFieldValue(this, index, value, txn);
    }
}
