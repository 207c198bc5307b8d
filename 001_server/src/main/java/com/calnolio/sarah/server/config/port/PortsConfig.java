/*
 * Keeps the server's network binding settings as a persistent IMDB object: the bind IP address,
 * whether HTTP and HTTPS are on and on which ports, an SSL key store, and an HTTP monitor flag. It
 * holds two sets of values: the active ones, and the ones staged for the next start-up, in which a
 * negative port means that protocol is off. Values come in from defaults, from an XML element
 * (readFromElement) or from a panel map (initFromMap), and go out again as an XML element
 * (getLNElement) or a panel map (getPanelMap). applyStartUpParameters moves the staged values into
 * the active ones. Public accessors run inside read or write access on the system database, and
 * every field is reached by index through the transaction's change manager.
 */
package com.calnolio.sarah.server.config.port;

import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.util.NaturalFormattedNumber;
import com.calnolio.lisa.util.Resources;
import com.calnolio.lisa.web.shared.LNKeyStore;
import com.calnolio.lisa.web.shared.LNKeyStoreNotValidException;
import com.calnolio.lisa.web.shared.SocketUtils;
import com.calnolio.sarah.server.config.SystemDatabase;
import com.calnolio.sarah.server.config.server.FileConfigurableConfig;
import com.calnolio.sarah.server.config.server.ServerConfig;
import com.calnolio.sarah.server.config.server.ServerConfigCache;
import com.calnolio.sarah.server.config.server.ServerConfigElement;
import com.calnolio.sarah.shared.SarahKeys;
import com.calnolio.sarah.shared.container.InetAddressTreeDataNode;
import com.calnolio.user.database.model.UserActionErrorMessage;
import com.calnolio.user.shared.misc.UserPermissions;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_log.Logger;
import ln.base_util.Util;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.persistent.collections.PersistentByteArray;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PortsConfig extends DefaultPersistentObject implements ServerConfigElement, FileConfigurableConfig, DefaultObjectGraphMember {

    public static String              LN_ELEMENT_NAME               = "PortsConfig"; //$NON-NLS-1$

    /**
     * Port that the default constructor gives to HTTP. Any negative value, such as the initial -1,
     * is replaced by 0, which getHttpPort reports as port 80.
     */
    public static int INITIAL_PORT_HTTP = -1;

    /**
     * Active bind address. It is set to null when the staged address is null, and set to the
     * loopback address when the staged address is not on this host.
     */
    private String            ipAddress;

    private boolean           httpEnabled;

    /**
     * Active HTTP port. 0 stands for the default port, and it may hold -1 after
     * applyStartUpParameters copies a disabled staged port.
     */
    private int               httpPort;

    private boolean           httpsEnabled;

    private int               httpsPort;

    /**
     * Key store in its persisted byte form, or null when none is stored.
     */
    private PersistentByteArray keyStore;

    /**
     * Staged start-up values. A negative port disables that protocol for the next start-up;
     * otherwise they mirror the active fields when nothing is pending.
     */
    private String              ipAddressOnStartUp;
    private int                 httpPortOnStartUp;
    private int                 httpsPortOnStartUp;

    /**
     * Whether the HTTP monitor is offered. applyStartUpParameters resets it to false on every
     * start-up.
     */
    private boolean           httpMonitorAvailable;

    /**
     * Field positions used with getField and setField. They must match the switch cases in the
     * _ln_ methods at the end of the class.
     */
    private static int IP_ADDRESS_INDEX = 0;
    private static int HTTP_ENABLED_INDEX = 1;
    private static int HTTP_PORT_INDEX = 2;
    private static int HTTPS_ENABLED_INDEX = 3;
    private static int HTTPS_PORT_INDEX = 4;
    private static int KEY_STORE_INDEX = 5;
    private static int IP_ADDRESS_ON_STARTUP_INDEX = 6;
    private static int HTTP_PORT_ON_STARTUP_INDEX = 7;
    private static int HTTPS_PORT_ON_STARTUP_INDEX = 8;
    private static int HTTP_MONITOR_AVAILABLE_INDEX = 9;
    private static int FIELD_COUNT = 10;


    /**
     * Needs a current transaction, because the constructor writes every field through
     * Transaction.current().
     */
    public static PortsConfig getDefault() {
        return new PortsConfig();
    }

    /**
     * Starts from the constructor defaults, then overwrites the fields from the settings panel's
     * map.
     */
    public PortsConfig(Map<String, Object> parameter) {
        this();
        initFromMap(parameter);
    }

    /**
     * Starts from the defaults. The element's PortsConfig child, if one exists, then overwrites
     * them; otherwise the defaults stay.
     */
    public PortsConfig(@NotNull LNElement element) {
        this();
        initByLNElement(element);
    }

    @Override
    @NotNull
    public LNElement getLNElement() {
        // Always writes the active values. Each startup* attribute is written only when its staged
        // value differs from the active one, so a file without them has nothing pending. For
        // example, HTTP active on 8080 but staged -1 writes startupHTTPPort="-1"; reading that
        // file back turns HTTP off.
        Transaction txn = Transaction.current();
        LNElement element = new LNElement("PortsConfig"); //$NON-NLS-1$
        element.setAttribute("ipAddress", XMLUtil.toString((String)getField(IP_ADDRESS_INDEX, txn))); //$NON-NLS-1$
        element.setAttribute("httpEnabled", XMLUtil.toString((boolean)getField(HTTP_ENABLED_INDEX, txn))); //$NON-NLS-1$
        element.setAttribute("httpPort", XMLUtil.toString((int)getField(HTTP_PORT_INDEX, txn))); //$NON-NLS-1$
        element.setAttribute("httpsEnabled", XMLUtil.toString((boolean)getField(HTTPS_ENABLED_INDEX, txn))); //$NON-NLS-1$
        element.setAttribute("httpsPort", XMLUtil.toString((int)getField(HTTPS_PORT_INDEX, txn))); //$NON-NLS-1$
        if (isHttpStartupRequired()) {
            element.setAttribute("startupHTTPPort", XMLUtil.toString((int)getField(HTTP_PORT_ON_STARTUP_INDEX, txn))); //$NON-NLS-1$
        }
        if (isHttpsStartupRequired()) {
            element.setAttribute("startupHTTPSPort", XMLUtil.toString((int)getField(HTTPS_PORT_ON_STARTUP_INDEX, txn))); //$NON-NLS-1$
        }
        if (isIpAddressStartupChanged()) {
            element.setAttribute("startupIPAddress", XMLUtil.toString((String)getField(IP_ADDRESS_ON_STARTUP_INDEX, txn))); //$NON-NLS-1$
        }
        if (getField(KEY_STORE_INDEX, txn) != null) {
            LNElement keyStoreElement = new LNElement("KeyStore"); //$NON-NLS-1$
            // The key store is written as a child element that holds its persisted bytes.
            keyStoreElement.setAttribute("persistentKeyStore", XMLUtil.toString(((PersistentByteArray)getField(KEY_STORE_INDEX, txn)).getArray(false))); //$NON-NLS-1$
            element.addChild(keyStoreElement);
        }

        return element;
    }

    /*
     * Takes over the ports configured for the next start-up, derives the enabled flags from them and checks the IP address.
     */
    public void applyStartUpParameters() {
        // Order matters: the staged ports are copied first, and the enabled flags are then derived
        // from the copied values. For example, a staged HTTPS port of -1 gives httpsPort -1 and
        // httpsEnabled false.
        SystemDatabase.ensureWriteAccessOnSystemIMDB(() -> {
            Transaction txn = Transaction.current();
            setField((int)getField(HTTP_PORT_ON_STARTUP_INDEX, txn), HTTP_PORT_INDEX, txn);
            setField((int)getField(HTTPS_PORT_ON_STARTUP_INDEX, txn), HTTPS_PORT_INDEX, txn);
            // Only a negative port disables the protocol; 0 still counts as enabled and selects
            // the default port.
            boolean http = (int)getField(HTTP_PORT_INDEX, txn) >= 0;
            setField(http, HTTP_ENABLED_INDEX, txn);
            boolean https = (int)getField(HTTPS_PORT_INDEX, txn) >= 0;
            setField(https, HTTPS_ENABLED_INDEX, txn);
            // Accepts the staged address only if it belongs to this host; otherwise binding falls
            // back to the loopback address.
            validateIpAddress();
            // The monitor flag is cleared both in the persistent field and in the shared
            // ServerConfigCache, so the two stay in step.
            setField(false, HTTP_MONITOR_AVAILABLE_INDEX, txn);
            ((ServerConfigCache)ServerConfig.getInstance().getCacheContent()).setHttpMonitorAvailable(false);
        });
    }

    /**
     * Returns null when validateIpAddress found a null staged address.
     */
    @Nullable
    public String getIpAddress() {
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
            Transaction txn = Transaction.current();
            return (String)getField(IP_ADDRESS_INDEX, txn);
        });
    }

    public boolean isHttpEnabled() {
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
            Transaction txn = Transaction.current();
            return (boolean)getField(HTTP_ENABLED_INDEX, txn);
        });
    }

    /**
     * Translates the stored value 0 into 80. For example, a stored 0 returns 80 and a stored 8080
     * returns 8080; a stored -1 is returned unchanged.
     */
    public int getHttpPort() {
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
            Transaction txn = Transaction.current();
            return isHTTPDefaultPortEnabled() ? 80
                : (Integer)getField(HTTP_PORT_INDEX, txn);
        });
    }

    public boolean isHttpsEnabled() {
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
            Transaction txn = Transaction.current();
            return (boolean)getField(HTTPS_ENABLED_INDEX, txn);
        });
    }

    /**
     * Tests only the staged HTTPS port, which is the same test as isHttpsEnabledForStartup.
     */
    public boolean isHttpsEnabledAfterNextStartUp() {
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
            Transaction txn = Transaction.current();
            return (int)getField(HTTPS_PORT_ON_STARTUP_INDEX, txn) >= 0;
        });
    }


    /**
     * Translates the stored value 0 into 443; any other value is returned as stored.
     */
    public int getHttpsPort() {
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
            Transaction txn = Transaction.current();
            return isHTTPSDefaultPortEnabled() ? 443
                : (Integer)getField(HTTPS_PORT_INDEX, txn);
        });
    }


    /**
     * Neither this method nor setHttpsPort changes the enabled flags. Passing 0 selects the
     * default port.
     */
    public void setHttpPort(int httpPort) {
        // sets the port both for now and for the next start-up
        SystemDatabase.ensureWriteAccessOnSystemIMDB(() -> {
            Transaction txn = Transaction.current();
            setField(httpPort, HTTP_PORT_INDEX, txn);
            setField(httpPort, HTTP_PORT_ON_STARTUP_INDEX, txn);
        });
    }

    public void setHttpsPort(int httpsPort) {
        // sets the port both for now and for the next start-up
        SystemDatabase.ensureWriteAccessOnSystemIMDB(() -> {
            Transaction txn = Transaction.current();
            setField(httpsPort, HTTPS_PORT_INDEX, txn);
            setField(httpsPort, HTTPS_PORT_ON_STARTUP_INDEX, txn);
        });

    }

    /**
     * Checks permission first. Any exception from the check, including the checked
     * IllegalUserActionException, is rethrown unchanged through sneakyThrow. This method opens no
     * write access of its own, so it writes in the caller's current transaction.
     */
    public void setKeyStore(@NotNull LNKeyStore keyStore, boolean trustCertificate) {
        Transaction txn = Transaction.current();
        try {
            if(!com.calnolio.permission.SecurityManager.current().hasPermission(UserPermissions.ServerPermissions.SslCertificatePermission)) {
                throw new IllegalUserActionException(UserActionErrorMessage.SSL_CERTIFICATE_ERROR);
            }
        } catch(Exception exception) {
            throw sneakyThrow(exception);
        }
        // Stores the key store's persisted form, wrapped as a PersistentByteArray.
        setField(new PersistentByteArray(keyStore.toPersistent(), false), KEY_STORE_INDEX, txn);
        if(trustCertificate) {
            // A failure to trust the certificate is only logged, and the key store stays stored.
            try {
                SocketUtils.addTrustedCertificate(keyStore.getCertificate());
            } catch(Exception exception) {
                Logger.fatal(exception);
            }
        }
    }

    /**
     * Returns null both when no key store is stored and when the stored bytes no longer parse; the
     * parse error is logged.
     */
    @Nullable
    public LNKeyStore getKeyStore() {
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
            Transaction txn = Transaction.current();
            if((PersistentByteArray)getField(KEY_STORE_INDEX, txn) != null) {
                try {
                    return new LNKeyStore(((PersistentByteArray)getField(KEY_STORE_INDEX, txn)).getArray(false));
                } catch(LNKeyStoreNotValidException exception) {
                    Logger.fatal(exception);
                }
            }
            return null;
        });
    }

    public Map<String, Object> getPanelMap() {
        // Describes the staged values, not the active ones. Each key matches a key that
        // initFromMap reads back, and each *RelevantDataChanged flag tells whether a restart would
        // change that part.
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
            Transaction txn = Transaction.current();
            Map<String, Object> parameter = new HashMap<>();
            boolean isHttpEnabled = (int)getField(HTTP_PORT_ON_STARTUP_INDEX, txn) >= 0;
            boolean isHttpsEnabled = (int)getField(HTTPS_PORT_ON_STARTUP_INDEX, txn) >= 0;
            // A disabled port is shown as 0. For example, a staged HTTPS port of -1 gives
            // httpsEnabled false and httpsPort 0.
            int httpPort = isHttpEnabled ? (int)getField(HTTP_PORT_ON_STARTUP_INDEX, txn) : 0;
            int httpsPort = isHttpsEnabled ? (int)getField(HTTPS_PORT_ON_STARTUP_INDEX, txn) : 0;
            parameter.put("ipAddress", (String)getField(IP_ADDRESS_ON_STARTUP_INDEX, txn)); //$NON-NLS-1$
            // The address tree is rebuilt from the host's interfaces on every call.
            parameter.put("availableAddresses", getAvailableAddresses()); //$NON-NLS-1$
            parameter.put("ipAddressRelevantDataChanged", isIpAddressStartupChanged()); //$NON-NLS-1$
            parameter.put("httpEnabled", isHttpEnabled); //$NON-NLS-1$
            parameter.put("httpPort", new NaturalFormattedNumber(httpPort, false)); //$NON-NLS-1$
            parameter.put("httpRelevantDataChanged", isHttpStartupRequired()); //$NON-NLS-1$
            parameter.put("httpsEnabled", isHttpsEnabled); //$NON-NLS-1$
            parameter.put("httpsPort", new NaturalFormattedNumber(httpsPort, false)); //$NON-NLS-1$
            parameter.put("httpsRelevantDataChanged", isHttpsStartupRequired()); //$NON-NLS-1$
            parameter.put("sslKeyStore", getField(KEY_STORE_INDEX, txn) == null ? null : ((PersistentByteArray)getField(KEY_STORE_INDEX, txn)).getArray(false)); //$NON-NLS-1$
            parameter.put("httpMonitorEnanbled", isHTTPMonitorAvailable()); //$NON-NLS-1$
            return parameter;
        });
    }

    public boolean isHTTPMonitorAvailable() {
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
            Transaction txn = Transaction.current();
            return (boolean)getField(HTTP_MONITOR_AVAILABLE_INDEX, txn);
        });
    }

    public boolean isHTTPSDefaultPortEnabled() {
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
            Transaction txn = Transaction.current();
            return (Integer)getField(HTTPS_PORT_INDEX, txn) == 0;
        });
    }

    public boolean isHTTPDefaultPortEnabled() {
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
            Transaction txn = Transaction.current();
            return (Integer)getField(HTTP_PORT_INDEX, txn) == 0;
        });
    }

    /**
     * Falls back to the loopback address for both the staged and the active address. They then
     * agree, so getLNElement no longer writes startupIPAddress.
     */
    public void handleIPBindingFailure() {
        SystemDatabase.ensureWriteAccessOnSystemIMDB(() -> {
            Transaction txn = Transaction.current();
            String bindAddress = InetAddress.getLoopbackAddress().getHostAddress();
            Logger.warning(Text.safeValueOf("Could not bind server to " + (String)getField(IP_ADDRESS_ON_STARTUP_INDEX, txn) //$NON-NLS-1$
                    + " because it is no longer available. Binding Server to " + bindAddress + ".")); //$NON-NLS-1$//$NON-NLS-2$
            setField(bindAddress, IP_ADDRESS_ON_STARTUP_INDEX, txn);
            setField((String)getField(IP_ADDRESS_ON_STARTUP_INDEX, txn), IP_ADDRESS_INDEX, txn);
        });
    }

    /**
     * True only when HTTPS is off now and turned on for the next start-up. It is false when HTTPS
     * stays on or is being turned off.
     */
    public boolean isHttpsEnabledAfterRestart() {
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
            Transaction txn = Transaction.current();
            boolean switchedHttpsOn = (int)getField(HTTPS_PORT_ON_STARTUP_INDEX, txn) >= 0 && !(boolean)getField(HTTPS_ENABLED_INDEX, txn);
            return switchedHttpsOn;
        });
    }

    public boolean isHttpsEnabledForStartup() {
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
            Transaction txn = Transaction.current();
            return (int)getField(HTTPS_PORT_ON_STARTUP_INDEX, txn) >= 0;
        });
    }

    /**
     * Returns the raw staged value, so -1 means disabled and 0 is not translated to 443.
     */
    public int getHttpsPortOnStartUp() {
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
            Transaction txn = Transaction.current();
            return (int)getField(HTTPS_PORT_ON_STARTUP_INDEX, txn);
        });
    }


    /**
     * Fills the active fields from the live PortsConfig and the staged fields from the panel map.
     */
    private void initFromMap(Map<String, Object> parameter) {
        Transaction txn = Transaction.current();
        ServerConfigCache cache = (ServerConfigCache)ServerConfig.getInstance().getCacheContent();
        PortsConfig portConfig = ServerConfig.getInstance().getPortsConfig();
        // These getters translate the default port, so a live HTTP port of 0 is copied as 80 and a
        // live HTTPS port of 0 as 443.
        setField(portConfig.getHttpPort(), HTTP_PORT_INDEX, txn);
        setField(portConfig.getHttpsPort(), HTTPS_PORT_INDEX, txn);
        setField(portConfig.getIpAddress(), IP_ADDRESS_INDEX, txn);
        setField(portConfig.isHttpEnabled(), HTTP_ENABLED_INDEX, txn);
        setField(portConfig.isHttpsEnabled(), HTTPS_ENABLED_INDEX, txn);

        // A missing httpPort, httpsPort or httpMonitorEnanbled entry fails here with a
        // NullPointerException, from intValue or from unboxing.
        setField((String)parameter.get("ipAddress"), IP_ADDRESS_ON_STARTUP_INDEX, txn); //$NON-NLS-1$
        setField(((NaturalFormattedNumber)parameter.get("httpPort")).intValue(), HTTP_PORT_ON_STARTUP_INDEX, txn); //$NON-NLS-1$
        setField(((NaturalFormattedNumber)parameter.get("httpsPort")).intValue(), HTTPS_PORT_ON_STARTUP_INDEX, txn); //$NON-NLS-1$
        setField((boolean)parameter.get("httpMonitorEnanbled"), HTTP_MONITOR_AVAILABLE_INDEX, txn); //$NON-NLS-1$
        // The monitor choice reaches the shared cache at once, not only at the next start-up.
        cache.setHttpMonitorAvailable((boolean)getField(HTTP_MONITOR_AVAILABLE_INDEX, txn));
        boolean isHttpEnabled = (boolean)parameter.getOrDefault("httpEnabled", false); //$NON-NLS-1$
        boolean isHttpsEnabled = (boolean)parameter.getOrDefault("httpsEnabled", false); //$NON-NLS-1$
        boolean trustSSLCertificate = (boolean)parameter.getOrDefault("httpsTrustCertificate", false); //$NON-NLS-1$
        // The enabled choices are not stored as flags; a disabled protocol gets staged port -1.
        // For example, httpEnabled false with httpPort 8080 stages -1.
        int startupHTTPPort = isHttpEnabled ? (int)getField(HTTP_PORT_ON_STARTUP_INDEX, txn) : -1;
        setField(startupHTTPPort, HTTP_PORT_ON_STARTUP_INDEX, txn);
        int startupHTTPSPort = isHttpsEnabled ? (int)getField(HTTPS_PORT_ON_STARTUP_INDEX, txn) : -1;
        setField(startupHTTPSPort, HTTPS_PORT_ON_STARTUP_INDEX, txn);

        // No key store bytes clears the stored key store, and invalid bytes are logged and cleared
        // too. Valid bytes go through setKeyStore, whose permission check can throw out of this
        // constructor.
        byte[] keyStore = (byte[])parameter.get("sslKeyStore"); //$NON-NLS-1$
        if(keyStore != null) {
            try {
                LNKeyStore store = new LNKeyStore(keyStore);
                setKeyStore(store, trustSSLCertificate);
            } catch(LNKeyStoreNotValidException e) {
                Logger.fatal(e);
                setField(null, KEY_STORE_INDEX, txn);
            }
        } else {
            setField(null, KEY_STORE_INDEX, txn);
        }
    }

    @Override
    public boolean initByLNElement(@NotNull LNElement element) {
        LNElement child = null;
        child = element.getChild("PortsConfig"); //$NON-NLS-1$
        if(child != null) {
            readFromElement(child);
            return true;
        }
        return false;
    }

    private PortsConfig() {
        Transaction txn = Transaction.current();
        // Defaults: address not set, HTTP on with the default port, HTTPS off on the default port,
        // no key store.
        setField(SarahKeys.DPSectionParams.PortsConfigDPSection.IP_NOT_SET, IP_ADDRESS_INDEX, txn);
        setField(true, HTTP_ENABLED_INDEX, txn);
        int initialHTTPPort;
        // For example, the initial -1 becomes 0, which is reported as port 80; a value of 8080
        // would be kept as it is.
        initialHTTPPort = (INITIAL_PORT_HTTP < 0) ? 0 : INITIAL_PORT_HTTP;
        int httpPortOnStartUp;
        int httpsPortOnStartUp;
        setField(initialHTTPPort, HTTP_PORT_INDEX, txn);
        setField(false, HTTPS_ENABLED_INDEX, txn);
        setField(0, HTTPS_PORT_INDEX, txn);
        setField(null, KEY_STORE_INDEX, txn);
        // The staged values are derived from the active ones, so a fresh instance has no pending
        // restart. HTTP gets staged port 0 and HTTPS gets -1.
        setField((String)getField(IP_ADDRESS_INDEX, txn), IP_ADDRESS_ON_STARTUP_INDEX, txn);
        httpPortOnStartUp = (boolean)getField(HTTP_ENABLED_INDEX, txn) ? (int)getField(HTTP_PORT_INDEX, txn) : -1;
        setField(httpPortOnStartUp, HTTP_PORT_ON_STARTUP_INDEX, txn);
        httpsPortOnStartUp = (boolean)getField(HTTPS_ENABLED_INDEX, txn) ? (int)getField(HTTPS_PORT_INDEX, txn) : -1;
        setField(httpsPortOnStartUp, HTTPS_PORT_ON_STARTUP_INDEX, txn);
    }

    /**
     * A pending start-up port wins over httpPort, and the enabled flag is then taken from its
     * sign. Without one, httpPort and httpEnabled are read, and httpEnabled defaults to false.
     */
    private void readHttpStartup(@NotNull LNElement element) {
        Transaction txn = Transaction.current();
        boolean httpEnabled;
        if(XMLUtil.containsAttribute(element, "startupHTTPPort")) { //$NON-NLS-1$
            setField(XMLUtil.getInteger(element, "startupHTTPPort"), HTTP_PORT_INDEX,txn); //$NON-NLS-1$
            httpEnabled = (int)getField(HTTP_PORT_INDEX,txn) >= 0;
        } else {
            setField(XMLUtil.getInteger(element, "httpPort"), HTTP_PORT_INDEX,txn); //$NON-NLS-1$
            httpEnabled = XMLUtil.getBoolean(element, "httpEnabled", false); //$NON-NLS-1$
        }
        setField(httpEnabled, HTTP_ENABLED_INDEX,txn);
    }

    /**
     * Works the same way for HTTPS, then reads the optional KeyStore child. Invalid key store
     * bytes are logged and the key store is cleared; a missing child leaves the key store as it
     * was.
     */
    private void readHttpsStartup(@NotNull LNElement element) {
        Transaction txn = Transaction.current();
        boolean httpsEnabled;
        if(XMLUtil.containsAttribute(element, "startupHTTPSPort")) { //$NON-NLS-1$
            setField(XMLUtil.getInteger(element, "startupHTTPSPort"), HTTPS_PORT_INDEX, txn); //$NON-NLS-1$
            httpsEnabled = (int)getField(HTTPS_PORT_INDEX, txn) >= 0;
        } else {
            setField(XMLUtil.getInteger(element, "httpsPort"), HTTPS_PORT_INDEX, txn); //$NON-NLS-1$
            httpsEnabled = XMLUtil.getBoolean(element, "httpsEnabled", false); //$NON-NLS-1$
        }
        setField(httpsEnabled, HTTPS_ENABLED_INDEX, txn);

        LNElement keyStoreElement = element.getChild("KeyStore"); //$NON-NLS-1$
        if(keyStoreElement != null) {
            byte[] persistentKeyStore = XMLUtil.getByteArray(keyStoreElement, "persistentKeyStore"); //$NON-NLS-1$
            try {
                setField(new PersistentByteArray(new LNKeyStore(persistentKeyStore).toPersistent(), false), KEY_STORE_INDEX,txn);
            } catch(LNKeyStoreNotValidException e) {
                Logger.fatal(e);
                setField(null, KEY_STORE_INDEX, txn);
            }
        }
    }

    /*
     * Reads the active IP address and ports and derives the values for the next start-up from them.
     */
    private void readFromElement(@NotNull LNElement element) {
        Transaction txn = Transaction.current();
        // A pending startupIPAddress wins over ipAddress. With no default given it can yield null,
        // whereas a missing ipAddress falls back to IP_NOT_SET.
        if(XMLUtil.containsAttribute(element, "startupIPAddress")) { //$NON-NLS-1$
            setField(XMLUtil.getString(element, "startupIPAddress", null), IP_ADDRESS_INDEX, txn); //$NON-NLS-1$
        } else {
            setField(XMLUtil.getString(element, "ipAddress", SarahKeys.DPSectionParams.PortsConfigDPSection.IP_NOT_SET), IP_ADDRESS_INDEX, txn); //$NON-NLS-1$
        }
        readHttpStartup(element);
        readHttpsStartup(element);

        // After this step every staged value equals its active value, so nothing counts as pending
        // after a load.
        setField((String)getField(IP_ADDRESS_INDEX, txn), IP_ADDRESS_ON_STARTUP_INDEX, txn);

        int httpPort;
        httpPort = (boolean)getField(HTTP_ENABLED_INDEX, txn) ? (int)getField(HTTP_PORT_INDEX, txn) : -1;
        setField(httpPort, HTTP_PORT_ON_STARTUP_INDEX, txn);
        int httpsPort;
        httpsPort = (boolean)getField(HTTPS_ENABLED_INDEX, txn) ? (int)getField(HTTPS_PORT_INDEX, txn) : -1;
        setField(httpsPort, HTTPS_PORT_ON_STARTUP_INDEX, txn);
    }

    /**
     * True when the staged HTTPS state differs from the active one: either the on/off state
     * differs, or both are on and the ports differ once 0 is read as 443 on each side. For
     * example, staged 0 against active 443 gives false, and staged 8443 against active 443 gives
     * true.
     */
    private boolean isHttpsStartupRequired() {
        Transaction txn = Transaction.current();
        boolean enableHTTPS;
        enableHTTPS = (int)getField(HTTPS_PORT_ON_STARTUP_INDEX, txn) >= 0;
        int httpsPortOnStartUp;
        httpsPortOnStartUp = ((int)getField(HTTPS_PORT_ON_STARTUP_INDEX, txn) == 0) ? 443 : (int)getField(HTTPS_PORT_ON_STARTUP_INDEX, txn);
        return !(enableHTTPS == (boolean)getField(HTTPS_ENABLED_INDEX, txn)
            && (!enableHTTPS || httpsPortOnStartUp == getHttpsPort()));
    }

    /**
     * Same rule as isHttpsStartupRequired, with 80 as the default port. For example, staged -1
     * with HTTP off now gives false, and staged -1 with HTTP on now gives true.
     */
    private boolean isHttpStartupRequired() {
        Transaction txn = Transaction.current();
        boolean enableHTTP;
        enableHTTP = (int)getField(HTTP_PORT_ON_STARTUP_INDEX, txn) >= 0;
        int httpPortOnStartUp;
        httpPortOnStartUp = ((int)getField(HTTP_PORT_ON_STARTUP_INDEX, txn) == 0) ? 80 : (int)getField(HTTP_PORT_ON_STARTUP_INDEX, txn);
        return !(enableHTTP == (boolean)getField(HTTP_ENABLED_INDEX, txn)
            && (!enableHTTP || httpPortOnStartUp == getHttpPort()));
    }

    private boolean isIpAddressStartupChanged() {
        Transaction txn = Transaction.current();
        return !Util.equals((String)getField(IP_ADDRESS_INDEX, txn), (String)getField(IP_ADDRESS_ON_STARTUP_INDEX, txn));
    }

    /**
     * Builds one node per network interface that has addresses, with its addresses as children. An
     * exception is logged and returns the tree built so far.
     */
    private TreeDataNode getAvailableAddresses() {
        TreeDataNode root = new TreeDataNode(Name.valueOf("NICs"), null); //$NON-NLS-1$
        try {
            for(Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces(); e.hasMoreElements();) {
                NetworkInterface networkInterface = e.nextElement();
                TreeDataNode networkInterfaceNode = new TreeDataNode(Name.safeValueOf(networkInterface.getDisplayName() + " (" + networkInterface.getName() + ")"), null); //$NON-NLS-1$ //$NON-NLS-2$
                networkInterfaceNode.setSymbol(Symbol.NETWORKINTERFACE_16);
                networkInterfaceNode.setRowFormatID(Resources.FORMAT_FOLDER_4_STANDARD);
                for(Enumeration<InetAddress> i = networkInterface.getInetAddresses(); i.hasMoreElements();) {
                    InetAddress address = i.nextElement();
                    // Rebuilding the address from its raw bytes drops the IPv6 scope. Two
                    // addresses that differ only in scope then compare equal, and containsChild
                    // keeps just one of them.
                    address = InetAddress.getByAddress(address.getAddress()); // drops the scope id
                    TreeDataNode addressNode = new InetAddressTreeDataNode(address);
                    addressNode.setRowFormatID(Resources.FORMAT_CONTENT_BLUE);
                    if(!networkInterfaceNode.containsChild(addressNode)) {
                        // only add if not already added
                        networkInterfaceNode.addChild(addressNode);
                    }
                }
                if(networkInterfaceNode.getChildCount() > 0) {
                    // only add if it contains addresses
                    root.addChild(networkInterfaceNode);
                }
            }
        } catch(Exception ex) {
            Logger.fatal(ex);
        }
        return root;
    }

    /**
     * A null staged address makes the active address null as well. Otherwise the staged string
     * must equal one of getLocalHostAddresses' strings.
     */
    private void validateIpAddress() {
        Transaction txn = Transaction.current();
        if(getField(IP_ADDRESS_ON_STARTUP_INDEX, txn) == null) {
            setField(null, IP_ADDRESS_INDEX, txn);
        } else {
            if(getLocalHostAddresses().contains(getField(IP_ADDRESS_ON_STARTUP_INDEX, txn))) {
                setField(getField(IP_ADDRESS_ON_STARTUP_INDEX, txn), IP_ADDRESS_INDEX, txn);
            } else {
                handleIPBindingFailure();
            }
        }
    }

    @NotNull
    private Set<String> getLocalHostAddresses() {
        Set<String> addresses = new HashSet<>();
        try {
            Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces();
            while (ifaces.hasMoreElements()) {
                NetworkInterface iface = ifaces.nextElement();
                Enumeration<InetAddress> iaddresses = iface.getInetAddresses();
                while (iaddresses.hasMoreElements()) {
                    InetAddress iaddress = iaddresses.nextElement();
                    try {
                        iaddress = InetAddress.getByAddress(iaddress.getAddress()); // drops the scope id
                        addresses.add(iaddress.getHostAddress());
                    } catch (UnknownHostException e) {
                        // addresses of a network interface have a valid length
                    }
                }
            }
        } catch (SocketException e) {
            // the network interfaces could not be listed
            return Collections.emptySet();
        }
        return addresses;
    }

    // Rethrows the exception without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T)thrown;
    }


    /*
     * IMDB
     */

    // the cases follow the *_INDEX constants
    public Object _ln_getFieldValue(int index) {
        switch(index) {
        case 0:
            return ipAddress;
        case 1:
            return httpEnabled;
        case 2:
            return httpPort;
        case 3:
            return httpsEnabled;
        case 4:
            return httpsPort;
        case 5:
            return keyStore;
        case 6:
            return ipAddressOnStartUp;
        case 7:
            return httpPortOnStartUp;
        case 8:
            return httpsPortOnStartUp;
        case 9:
            return httpMonitorAvailable;
        default:
            throw new IllegalStateException("wrong index: " + index);
        }
    }

    /**
     * The casts unbox the primitive fields, so a null value for indexes 1–4 and 7–9 throws
     * NullPointerException. Only indexes 0, 5 and 6 accept null.
     */
    public void _ln_setFieldValue(int index, Object value) {
        switch(index) {
        case 0:
            ipAddress = (String)value;
            break;
        case 1:
            httpEnabled = (boolean)value;
            break;
        case 2:
            httpPort = (int)value;
            break;
        case 3:
            httpsEnabled = (boolean)value;
            break;
        case 4:
            httpsPort = (int)value;
            break;
        case 5:
            keyStore = (PersistentByteArray)value;
            break;
        case 6:
            ipAddressOnStartUp = (String)value;
            break;
        case 7:
            httpPortOnStartUp = (int)value;
            break;
        case 8:
            httpsPortOnStartUp = (int)value;
            break;
        case 9:
            httpMonitorAvailable = (boolean)value;
            break;
        default:
            throw new IllegalStateException("wrong index: " + index);
        }
    }

    @Override
    public int _ln_getFieldCount() {
        return 10;
    }

    @Override
    public String _ln_getFieldName(int index) {
        switch(index) {
        case 0:
            return "ipAddress";
        case 1:
            return "httpEnabled";
        case 2:
            return "httpPort";
        case 3:
            return "httpsEnabled";
        case 4:
            return "httpsPort";
        case 5:
            return "keyStore";
        case 6:
            return "ipAddressOnStartUp";
        case 7:
            return "httpPortOnStartUp";
        case 8:
            return "httpsPortOnStartUp";
        case 9:
            return "httpMonitorAvailable";
        default:
            throw new IllegalStateException("wrong index: " + index);
        }
    }

    /**
     * Every field is reported as not swapped, so all of them are reached through getField and
     * setField, not through the swap accessors.
     */
    public boolean _ln_isSwappedField(int index) {
        switch(index) {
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
        case 8:
            return false;
        case 9:
            return false;
        default:
            throw new IllegalStateException("wrong index: " + index);
        }
    }

    /**
     * Every field read and write in this class goes through getField and setField, by index and in
     * the given transaction, and never touches the Java fields directly.
     */
    private Object getField(int index, Transaction txn) {
        return _ln_getChangeManager(txn).getFieldValue(this, index, txn);
    }

    private void setField(Object value, int index, Transaction txn) {
        _ln_getChangeManager(txn).setFieldValue(this, index, value, txn);
    }

    @SuppressWarnings("unused")
    private Object getSwapField(int index, Transaction txn) {
        // Swap slots are numbered after the superclass's fields, so index 0 maps to
        // super._ln_getFieldCount().
        return txn.readSwapData(this, index + super._ln_getFieldCount());
    }

    @SuppressWarnings("unused")
    private void setSwapField(Object value, int index, Transaction txn) {
        txn.writeSwapData(this, index + super._ln_getFieldCount(), (Data)value);
    }

    /**
     * Unlike the other constructors, this one and the next do not call this(), so no default
     * values are written.
     */
    public PortsConfig(LogConstructorElement element) {
        super(element);
    }

    public PortsConfig(InstanceConstructorElement element) {
        super(element);
    }

}
