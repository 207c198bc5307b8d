/*
 * Holds the global web service settings in a persistent object: an active flag, the
 * skipUpdateCheckDuringNextFosUpdate flag and a persistent list of WebServiceConfig entries. Every
 * public method reads and writes these through the current Transaction's change manager via
 * readField and writeField with the index constants. getLNElement emits one element with a child
 * per entry, and initByLNElement rebuilds the state from a parent element that contains such a
 * child. panelMap combines the state with the HTTPS settings of PortsConfig into a flat key/value
 * map with one port entry per WebServiceType.
 */
package com.calnolio.sarah.server.config.webservice;

import com.calnolio.base.collection.list.IList;
import com.calnolio.lisa.util.NaturalFormattedNumber;
import com.calnolio.sarah.server.config.SystemDatabase;
import com.calnolio.sarah.server.config.port.PortsConfig;
import com.calnolio.sarah.server.config.server.FileConfigurableConfig;
import com.calnolio.sarah.server.config.server.ServerConfig;
import com.calnolio.sarah.server.config.server.ServerConfigElement;
import com.calnolio.sarah.server.license.LicenseController;
import com.calnolio.sarah.shared.webservice.WebServiceType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.persistent.collections.PersistentArrayList;
import ln.imdb.persistent.collections.PersistentList;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Configuration of the webservices.
 */
public class WebServicesConfig extends DefaultPersistentObject implements ServerConfigElement, FileConfigurableConfig,
        DefaultObjectGraphMember {

    /**
     * This tag is written by getLNElement and looked up as a child by initByLNElement.
     */
    private static String ELEMENT_NAME = "WebServicesConfig";

    /**
     * These Java fields are only touched by the _ln_ accessors below; the public methods go
     * through readField and writeField.
     */
    private boolean webServicesActive;
    private boolean skipUpdateCheckDuringNextFosUpdate;

    private PersistentList<WebServiceConfig> webServiceConfigs;

    /**
     * Creates a {@link WebServicesConfig} based on an {@link LNElement}.
     *
     * @param element the element.
     */
    public WebServicesConfig(@NotNull LNElement element) {
        // Delegates to initByLNElement, so element must be the parent of a WebServicesConfig
        // child; without one, the config starts inactive with an empty list.
        initByLNElement(element);
    }

    /**
     * Creates a persistent {@link WebServicesConfig}
     *
     * @param active flag to indicate whether the webservices are active or not
     * @param webServiceConfigs the configuration of each webservice
     */
    public WebServicesConfig(boolean active, @NotNull List<WebServiceConfig> webServiceConfigs) {
        Transaction transaction = Transaction.current();
        // Only the active flag and the list are written here; the skip flag is not written by this
        // constructor.
        writeField(active, ACTIVE_INDEX, transaction);
        writeField(new PersistentArrayList<>(webServiceConfigs), WEB_SERVICE_CONFIGS_INDEX, transaction);
    }

    /**
     * Returns a flag to indicate whether the webservices are active or not.
     * They are only active if the license enables the web client.
     *
     * @return the active status
     */
    public boolean active() {
        Transaction transaction = Transaction.current();
        // The license is checked first and && short-circuits, so the stored flag is read only when
        // the web client is enabled; a stored true with the web client disabled still yields
        // false.
        return LicenseController.getInstance().getLicense().isWebClientEnabled() &&
                (Boolean) readField(ACTIVE_INDEX, transaction);
    }

    /**
     * @return a flag to indicate whether the update check should be skipped during the next update
     */
    public boolean isSkipUpdateCheckDuringNextFosUpdate() {
        Transaction transaction = Transaction.current();
        // Returns the stored flag for the current transaction, with no license check.
        return (Boolean) readField(SKIP_UPDATE_CHECK_INDEX, transaction);
    }

    /**
     * Sets whether the update check should be skipped during the next update.
     * @param skipUpdateCheckDuringNextFosUpdate sets the value of skipUpdateCheckDuringNextFosUpdate
     */
    public void setSkipUpdateCheckDuringNextFosUpdate(boolean skipUpdateCheckDuringNextFosUpdate) {
        Transaction transaction = Transaction.current();
        writeField(skipUpdateCheckDuringNextFosUpdate, SKIP_UPDATE_CHECK_INDEX, transaction);
    }

    /**
     * Returns the configuration of each webservice.
     *
     * @return the webservice configurations.
     */
    public @NotNull IList<WebServiceConfig> webServiceConfigs() {
        Transaction transaction = Transaction.current();
        // The stored list is streamed into an IList for the caller.
        PersistentList<WebServiceConfig> configs = (PersistentList<WebServiceConfig>) readField(WEB_SERVICE_CONFIGS_INDEX, transaction);
        return configs.stream().collect(IList.collector());
    }

    /**
     * Gets the configuration of the webservice which is identified by its installation id.
     *
     * @param installationId the installation id
     * @return the configuration of the webservice
     */
    public @NotNull WebServiceConfig webService(@NotNull String installationId) {
        Transaction transaction = Transaction.current();
        PersistentList<WebServiceConfig> configs = (PersistentList<WebServiceConfig>) readField(WEB_SERVICE_CONFIGS_INDEX, transaction);
        // Searches linearly in list order, so with duplicate installation ids the first match
        // wins; no match throws IllegalArgumentException naming the id.
        return configs.stream()
                .filter(it -> it.installationId().equals(installationId)).findFirst()
                .orElseThrow(() ->
                        new IllegalArgumentException(String.format("Unknown web service with installation ID '%s'.", installationId)));
    }

    @Override
    public @NotNull LNElement getLNElement() {
        Transaction transaction = Transaction.current();
        LNElement element = new LNElement(ELEMENT_NAME);
        // The active attribute comes from the stored flag, not from active(), so the license state
        // does not change what is written.
        element.setAttribute("active", XMLUtil.toString((Boolean) readField(ACTIVE_INDEX, transaction)));

        // The skip attribute is emitted only when it is true; initByLNElement defaults a missing
        // attribute to false, so both values survive the round trip.
        if ((Boolean) readField(SKIP_UPDATE_CHECK_INDEX, transaction)) {
            element.setAttribute("skipUpdateCheckDuringNextFosUpdate", XMLUtil.toString((Boolean) readField(SKIP_UPDATE_CHECK_INDEX, transaction)));
        }
        ((PersistentList<WebServiceConfig>) readField(WEB_SERVICE_CONFIGS_INDEX, transaction)).forEach(
                config -> element.addChild(config.getLNElement()));
        // Each entry adds its own WebServiceConfig element as a child, in list order.
        return element;
    }

    @Override
    public boolean initByLNElement(@NotNull LNElement initElement) {
        Transaction transaction = Transaction.current();
        // The given element is treated as a parent, and the WebServicesConfig child is looked up
        // under it.
        LNElement webServicesConfigElement = initElement.getChild(ELEMENT_NAME);

        if (webServicesConfigElement != null) {
            // A missing active or skip attribute defaults to false.
            writeField(XMLUtil.getBoolean(webServicesConfigElement, "active", false), ACTIVE_INDEX, transaction);
            writeField(XMLUtil.getBoolean(webServicesConfigElement, "skipUpdateCheckDuringNextFosUpdate", false), SKIP_UPDATE_CHECK_INDEX, transaction);
            // Each WebServiceConfig child is parsed by WebServiceConfig's element constructor
            // within the current transaction and collected into a new PersistentArrayList.
            PersistentList<WebServiceConfig> webServiceConfigs = webServicesConfigElement.getChildren("WebServiceConfig")
                    .stream()
                    .map(WebServiceConfig::new).collect(PersistentArrayList::new, List::add, List::addAll);
            writeField(webServiceConfigs, WEB_SERVICE_CONFIGS_INDEX, transaction);
            // true tells the caller that the element was present and applied.
            return true;
        } else {
            // Without the child, the config is reset to inactive with an empty list and false is
            // returned; the skip flag is not written on this path.
            writeField(false, ACTIVE_INDEX, transaction);
            writeField(new PersistentArrayList<>(), WEB_SERVICE_CONFIGS_INDEX, transaction);
            return false;
        }
    }

    public @NotNull Map<String, Object> panelMap() {
        // The map is built in a lambda passed to SystemDatabase.ensureReadAccessOnSystemIMDB, and
        // panelMap returns that lambda's result.
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
            Transaction transaction = Transaction.current();
            HashMap<String, Object> map = new HashMap<>();

            // Carries the stored flag, without the license check that active() applies.
            map.put("webServicesActiveState", (Boolean) readField(ACTIVE_INDEX, transaction));

            PortsConfig portsConfig = ServerConfig.getInstance().getPortsConfig();
            // HTTPS counts as enabled only when it is enabled now and will also be enabled after
            // the next start-up.
            boolean httpsEnabled = portsConfig.isHttpsEnabled() && portsConfig.isHttpsEnabledAfterNextStartUp();
            map.put("webServicesHttpsEnabled", httpsEnabled);

            // Collectors.toMap throws IllegalStateException if two entries share a type, so each
            // WebServiceType may appear in at most one config.
            var configByType = webServiceConfigs().collect(
                    Collectors.toMap(WebServiceConfig::type, Function.identity()));

            // Every enum constant gets a key, so a type without a config still appears: its key,
            // "webServicesPort_" plus the type name, maps to null, which HashMap allows.
            for (WebServiceType type : WebServiceType.values()) {
                final String key = "webServicesPort_" + type.name();
                if (configByType.containsKey(type)) {
                    WebServiceConfig conf = configByType.get(type);
                    // The port number is wrapped in a NaturalFormattedNumber before it goes into
                    // the map.
                    map.put(key, new NaturalFormattedNumber(conf.port(), false));
                } else {
                    map.put(key, null);
                }
            }

            return map;
        });
    }

    //^<begin
    
			private static int ACTIVE_INDEX = 0;
			private static int SKIP_UPDATE_CHECK_INDEX = 1;
			private static int WEB_SERVICE_CONFIGS_INDEX = 2;
			/**
			 * The positions 0 to 2 must match the case labels below, and FIELD_COUNT must equal
			 * the number of cases.
			 */
			private static int FIELD_COUNT = 3;
			/**
			 * Returns the raw field for a position; any index outside 0 to 2 throws
			 * IllegalStateException.
			 */
			public Object _ln_getFieldValue(int _fieldIndex) {
				switch (_fieldIndex) {
					case 0 : return webServicesActive;
					case 1 : return skipUpdateCheckDuringNextFosUpdate;
					case 2 : return webServiceConfigs;
					default:
						throw new IllegalStateException("wrong index: " + _fieldIndex);
				}
			}
			
			public void _ln_setFieldValue(int _fieldIndex, Object _value) {
				switch (_fieldIndex) {
					// The value must be a non-null Boolean, because it is unboxed into the
					// primitive field.
					case 0 : webServicesActive = (java.lang.Boolean)_value; break;
					case 1 : skipUpdateCheckDuringNextFosUpdate = (java.lang.Boolean)_value; break;
					case 2 : webServiceConfigs = (ln.imdb.persistent.collections.PersistentList<com.calnolio.sarah.server.config.webservice.WebServiceConfig>)_value; break;
					default:
						throw new IllegalStateException("wrong index: " + _fieldIndex);
				}
			}
			
			@Override
			public int _ln_getFieldCount() {
				return FIELD_COUNT;
			}
			
			@Override
			public String _ln_getFieldName(int _fieldIndex) {
				switch (_fieldIndex) {
					case 0 : return "active";
					case 1 : return "skipUpdateCheckDuringNextFosUpdate";
					case 2 : return "webServiceConfigs";
					default:
						throw new IllegalStateException("wrong index: " + _fieldIndex);
				}
			}
			
			/**
			 * Every field reports false, so none is treated as swapped.
			 */
			public boolean _ln_isSwappedField(int _fieldIndex) {
				switch (_fieldIndex) {
					case 0 : return false;
					case 1 : return false;
					case 2 : return false;
					default:
						throw new IllegalStateException("wrong index: " + _fieldIndex);
				}
			}
			
			private java.lang.Object readField(int _index, ln.imdb.txn.Transaction transaction) { return this._ln_getChangeManager(transaction).getFieldValue(this, _index+0, transaction); }
			private void writeField(Object value, int _index, ln.imdb.txn.Transaction transaction) { this._ln_getChangeManager(transaction).setFieldValue(this, _index+0, value, transaction); }
			/**
			 * Swap-data positions start after the superclass field count, unlike readField and
			 * writeField.
			 */
			private java.lang.Object readSwapData(int _index, ln.imdb.txn.Transaction transaction) { return transaction.readSwapData(this, _index+super._ln_getFieldCount()); }
			private void writeSwapData(Object value, int _index, ln.imdb.txn.Transaction transaction) { transaction.writeSwapData(this, _index+super._ln_getFieldCount(), (Data)value); }
			
					/**
					 * These constructors for the persistence layer pass the element to
					 * DefaultPersistentObject and set no fields here.
					 */
					public WebServicesConfig(LogConstructorElement _query) {
						super(_query);
					}
			
					public WebServicesConfig(InstanceConstructorElement _constructor) {
						super(_constructor);
					}

// ^<end
}
