/*
 * Holds the General section of the health-check configuration as a persistent object. Its five
 * values (the config panel flag, trust store location and password, computer name, and the plugin
 * enable flag) are read and written through the change manager of a transaction, not through the
 * Java fields directly. The element constructor writes defaults and then lets initByLNElement
 * overwrite them from a General child element, and getLNElement turns them back into attributes.
 * The getters wrap their reads in SystemDatabase read access, while getProperties and
 * reconcileWith deal only with the plugin flag. The index constants, the switch cases in the _ln_
 * methods and the field count of 5 must stay aligned.
 */
package com.calnolio.sarah.server.config.healthcheck;

import com.calnolio.lisa.util.development.DevelopmentServiceUtil;
import com.calnolio.sarah.server.config.SystemDatabase;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import ln.base_data.Data;
import ln.base_data.text.Text;
import ln.base_log.Logger;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GeneralConfig extends DefaultPersistentObject implements HealthCheckSubConfig, DefaultObjectGraphMember {
	private static String sectionName = "General";

	// section fields
	private Boolean configPanelActive;
	private String trustStoreLocation;
	private String trustStorePassword;
	private String computerName;
	private Boolean enableHealthCheckPlugin;

	//--- field indexes
	private static int configPanelActiveIndex = 0;
	private static int trustStoreLocationIndex = 1;
	private static int trustStorePasswordIndex = 2;
	private static int computerNameIndex = 3;
	private static int enableHealthCheckPluginIndex = 4;

	/**
	 * One past the highest field index, equal to the count of 5 returned by _ln_getFieldCount.
	 */
	private static int lastIndex = 5;

	/**
	 * sets the default config, then loads the configuration from the given element if there is one
	 *
	 * @param element the configuration element, or null to keep the defaults
	 */
	GeneralConfig(@Nullable LNElement element) {
		Transaction txn = Transaction.current();

		// All five defaults are written before any element is read, so any attribute that is
		// absent later keeps its default.
		writeField(false, configPanelActiveIndex, txn);
		writeField("", trustStoreLocationIndex, txn);
		writeField("", trustStorePasswordIndex, txn);
		writeField("", computerNameIndex, txn);

		// The plugin is enabled by default only outside a development environment.
		writeField(!DevelopmentServiceUtil.isDevelopmentEnvironment(), enableHealthCheckPluginIndex, txn);

		if (element != null) {
			this.initByLNElement(element);
		}
	}

	/**
	 * Takes a LNElement key and adds it to the xml document
	 *
	 * @return LNElement
	 */
	@Override
	@NotNull
	public LNElement getLNElement() {
		Transaction readTx = Transaction.current();

		LNElement result = new LNElement(sectionName);

		// The attributes are written only when the config panel flag reads non-null. If it is
		// null, the returned element carries just the section name.
		Optional.ofNullable((Boolean) readField(configPanelActiveIndex, readTx)).ifPresent(settingsKey -> {
			Transaction rTx = Transaction.current();
			result.setAttribute("configPanelActive", settingsKey.toString());

			result.setAttribute("truststoreLocation",
					(String) readField(trustStoreLocationIndex, rTx));
			result.setAttribute("truststorePassword",
					(String) readField(trustStorePasswordIndex, rTx));
			result.setAttribute("computerName",
					(String) readField(computerNameIndex, rTx));
			result.setAttribute("enableHealthCheckPlugin",
					((Boolean) readField(enableHealthCheckPluginIndex, rTx)).toString());
		});

		return result;
	}

	public Boolean getConfigPanelActive() {
		return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
			Transaction readTransaction = Transaction.current();
			return (Boolean) readField(configPanelActiveIndex, readTransaction);
		});
	}

	public String getTrustStoreLocation() {
		return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
			Transaction readTransaction = Transaction.current();
			return (String) readField(trustStoreLocationIndex, readTransaction);
		});
	}

	public String getTrustStorePassword() {
		return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
			Transaction readTransaction = Transaction.current();
			return (String) readField(trustStorePasswordIndex, readTransaction);
		});
	}

	public String getComputerName() {
		return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
			Transaction readTransaction = Transaction.current();
			return (String) readField(computerNameIndex, readTransaction);
		});
	}

	public Boolean getEnableHealthCheckPlugin() {
		return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
			Transaction readTransaction = Transaction.current();
			return (Boolean) readField(enableHealthCheckPluginIndex, readTransaction);
		});
	}

	@Override
	public Map<String, Object> getProperties() {
		// Reads in the caller's current transaction without the SystemDatabase wrapper that the
		// getters use.
		Transaction readTransaction = Transaction.current();
		Map<String, Object> properties = new HashMap<String, Object>();

		// Only the plugin flag goes into the map. The other four fields are left out.
		properties.put("enableHealthCheckPlugin",
					(Boolean) readField(enableHealthCheckPluginIndex, readTransaction));
		return properties;
	}

	/**
	 * Writes in the caller's current transaction. Unlike the getters, it is not wrapped in
	 * SystemDatabase access.
	 */
	public void setEnableHealthCheckPlugin(boolean enabled) {
		Transaction tx = Transaction.current();
		writeField(enabled, enableHealthCheckPluginIndex, tx);
	}

	@Override
	public Map<String, Object> reconcileWith(Map<String, Object> storedChanges) {
		Map<String, Object> changes = new HashMap<>();

		// A missing or null entry is ignored. Otherwise the flag is written only when it differs
		// from the stored value, and the value read back after the write is recorded. Example:
		// stored false and incoming Boolean.TRUE gives {enableHealthCheckPlugin=true}, while
		// incoming TRUE with stored true gives an empty map.
		Optional.ofNullable(storedChanges.get("enableHealthCheckPlugin")).ifPresent(obj -> {
			Transaction readTx = Transaction.current();

			try {
				// A non-Boolean value such as the string "true" never equals the stored Boolean,
				// so it reaches the cast below. That cast throws ClassCastException, which is
				// caught and logged, and no change is recorded.
				if (!((Boolean) readField(enableHealthCheckPluginIndex,
						readTx)).equals(obj)) {
					writeField(((Boolean) obj), enableHealthCheckPluginIndex, readTx);

					changes.put("enableHealthCheckPlugin",
							(Boolean) readField(enableHealthCheckPluginIndex, readTx));
				}
			} catch (ClassCastException cce) {
				Logger.fatal((Data) Text.safeValueOf("Unable to persist change to EnableHealthCheckPlugin:"), cce);
			}
		});

		return changes;
	}

	/**
	 * uses the passed Element to set the values of the PersistentObject
	 * read from the XML document
	 *
	 * @param element the element to read and set parameters from
	 * @return True if successful
	 */
	@Override
	public boolean initByLNElement(@NotNull LNElement element) {
		// Returns false and writes nothing when the element has no General child. Otherwise it
		// returns true even if no attribute is present.
		Boolean success = Optional.ofNullable(element.getChild(sectionName)).map(section -> {
			Transaction writeTx = Transaction.current();

			Optional.ofNullable(section.getValue("configPanelActive")).ifPresent(value -> {
				Transaction wTx = Transaction.current();
				// Boolean.valueOf gives true only for "true" in any letter case, so a value such
				// as "yes" stores false.
				writeField(Boolean.valueOf(value), configPanelActiveIndex, wTx);
			});

			Optional.ofNullable(section.getValue("truststoreLocation")).ifPresent(value -> {
				Transaction wTx = Transaction.current();
				writeField(value, trustStoreLocationIndex, wTx);
			});

			Optional.ofNullable(section.getValue("truststorePassword")).ifPresent(value -> {
				Transaction wTx = Transaction.current();
				writeField(value, trustStorePasswordIndex, wTx);
			});

			Optional.ofNullable(section.getValue("computerName")).ifPresent(value -> {
				Transaction wTx = Transaction.current();
				writeField(value, computerNameIndex, wTx);
			});

			// In a development environment the flag is forced to false whatever the attribute
			// says, which matches the constructor's default. This write uses the transaction
			// captured at the start of the section.
			if (DevelopmentServiceUtil.isDevelopmentEnvironment()) {
				writeField(false, enableHealthCheckPluginIndex, writeTx);
			} else {
				Optional.ofNullable(section.getValue("enableHealthCheckPlugin")).ifPresent(value -> {
					Transaction wTx = Transaction.current();
					writeField(Boolean.valueOf(value), enableHealthCheckPluginIndex, wTx);
				});
			}

			return true;
		}).orElse(false);

		return success;
	}

	/***************************************************************************
	 *    Internal Methods
	 ***************************************************************************/

	public Object _ln_getFieldValue(int index) {
		// Case numbers must match the static index constants, from configPanelActiveIndex at 0 to
		// enableHealthCheckPluginIndex at 4.
		switch (index) {
			case 0:
				return configPanelActive;
			case 1:
				return trustStoreLocation;
			case 2:
				return trustStorePassword;
			case 3:
				return computerName;
			case 4:
				return enableHealthCheckPlugin;

			default:
				throw new IllegalStateException("wrong index: " + index);
		}
	}

	public void _ln_setFieldValue(int index, Object value) {
		switch (index) {
			case 0:
				configPanelActive = (Boolean) value;
				break;
			case 1:
				trustStoreLocation = (String) value;
				break;
			case 2:
				trustStorePassword = (String) value;
				break;
			case 3:
				computerName = (String) value;
				break;
			case 4:
				enableHealthCheckPlugin = (Boolean) value;
				break;

			default:
				throw new IllegalStateException("wrong index: " + index);
		}
	}

	@Override
	public int _ln_getFieldCount() {
		// Must equal the number of cases handled by the index switches.
		return 5;
	}

	@Override
	public String _ln_getFieldName(int index) {
		switch (index) {
			case 0:
				return "configPanelActive";
			case 1:
				return "trustStoreLocation";
			case 2:
				return "trustStorePassword";
			case 3:
				return "computerName";
			case 4:
				return "enableHealthCheckPlugin";
			default:
				throw new IllegalStateException("wrong index: " + index);
		}
	}

	/**
	 * Every field reports false, so all five are stored as plain fields rather than as swap data.
	 */
	public boolean _ln_isSwappedField(int index) {
		switch (index) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
				return false;
			default:
				throw new IllegalStateException("wrong index: " + index);
		}
	}

	/**
	 * Resolves the value through the transaction's change manager, so the result reflects that
	 * transaction's view rather than the Java field.
	 */
	private Object readField(int index, Transaction readTx) {
		return _ln_getChangeManager(readTx).getFieldValue(this, index, readTx);
	}

	private void writeField(Object value, int index, Transaction writeTx) {
		_ln_getChangeManager(writeTx).setFieldValue(this, index, value, writeTx);
	}

	/**
	 * Get the value previously stored in a swap data field.
	 *
	 * @param index   The index of the field to check
	 * @param readTx  The transaction in which to read the field
	 * @return The value previously stored
	 */
	private Object readSwapField(int index, Transaction readTx) {
		// The index is shifted by super._ln_getFieldCount(). With a superclass count of 3, field 2
		// maps to swap slot 5.
		return readTx.readSwapData(this, index + super._ln_getFieldCount());
	}

	/**
	 * Store data in a swap data field
	 *
	 * @param value   The value being recorded
	 * @param index   The index of the field to which the value will be assigned
	 * @param writeTx The transaction in which to write the field
	 */
	private void writeSwapField(Object value, int index, Transaction writeTx) {
		// The value must be a Data instance, or the cast throws ClassCastException.
		writeTx.writeSwapData(this, index + super._ln_getFieldCount(), (Data) value);
	}

	/**
	 * Hands the element to the superclass and writes no defaults, unlike the element-based
	 * constructor.
	 */
	public GeneralConfig(LogConstructorElement _ln_element) {
		super(_ln_element);
	}

	public GeneralConfig(InstanceConstructorElement _ln_element) {
		super(_ln_element);
	}
}
