package com.calnolio.sarah.server.config.healthcheck;

import com.calnolio.healthcheck.model.HealthCheckKeys;
import com.calnolio.sarah.server.config.SystemDatabase;

import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import ln.application.Application;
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

public class DataProcessingConfig extends DefaultPersistentObject implements HealthCheckSubConfig, DefaultObjectGraphMember {
	private static String sectionName = "DataProcessing";

	// section fields
	private HealthCheckKeys.HealthCheckDPSection.DataProcessing.OutputType outputType;
	private String localDestination;
	private String remoteDestination;
	private long remotePublishTimeout;
	private int remoteBatchSize;

	//--- field indexes
	private static int outputTypeIndex = 0;
	private static int localDestinationIndex = 1;
	private static int remoteDestinationIndex = 2;
	private static int remotePublishTimeoutIndex = 3;
	private static int remoteBatchSizeIndex = 4;
	/**
	 * The index constants must match the case labels in the _ln_ switch methods below, and
	 * lastIndex must equal _ln_getFieldCount(). Adding a field means updating all of them
	 * together.
	 */
	private static int lastIndex = 5;

	/**
	 * sets the default config, then loads the configuration from the given element if there is one
	 *
	 * @param element the configuration element, or null to keep the defaults
	 */
	DataProcessingConfig(@Nullable LNElement element) {
		// All defaults are written before initByLNElement runs, so any attribute missing from the
		// element keeps its default. initByLNElement overwrites only the attributes it finds.
		Transaction tx = Transaction.current();

		writeField(HealthCheckKeys.HealthCheckDPSection.DataProcessing.OutputType.REMOTE, outputTypeIndex, tx);
		// Default Local Destination - <log dir>/healthCheck/output
		writeField(Paths.get(Application.getApplicationPaths().getLogDir().getPath(), "healthCheck", "output").toString(), localDestinationIndex, tx);
		// Default Remote Destination
		writeField("https://healthcheck-testing.example", remoteDestinationIndex, tx);
		// The cast stores the default as a boxed Long. A plain 10000 would be stored as Integer,
		// and every (long) read of this field would then throw ClassCastException. The batch size
		// below is stored as Integer to match its (int) reads.
		writeField((long) 10000, remotePublishTimeoutIndex, tx);
		writeField(100, remoteBatchSizeIndex, tx);

		if (element != null) {
			this.initByLNElement(element);
		}
	}

	/**
	 * Get the Output Type value from the PersistentObject of the root node
	 *
	 * @return the Output type
	 */
	public HealthCheckKeys.HealthCheckDPSection.DataProcessing.OutputType getOutputType() {
		return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
			Transaction readTransaction = Transaction.current();
			return (HealthCheckKeys.HealthCheckDPSection.DataProcessing.OutputType)
					readField(outputTypeIndex, readTransaction);
		});
	}

	/**
	 * Set the Output Type value in the PersistentObject of the root node
	 *
	 * @param type The Output Type
	 */
	public void setOutputType(@NotNull HealthCheckKeys.HealthCheckDPSection.DataProcessing.OutputType type) {
		SystemDatabase.ensureWriteAccessOnSystemIMDB(() -> {
			Transaction writeTransaction = Transaction.current();
			writeField(type, outputTypeIndex, writeTransaction);
			return type;
		});
	}

	/**
	 * Get the Local Destination value from the PersistentObject of the Data Processing Section
	 *
	 * @return the Local Destination
	 */
	public String getLocalDestination() {
		return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
			Transaction readTransaction = Transaction.current();
			return (String) readField(localDestinationIndex, readTransaction);
		});
	}

	/**
	 * Get the Remote Destination value from the PersistentObject of the Data Processing Section
	 *
	 * @return the Remote Destination
	 */
	public String getRemoteDestination() {
		return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
			Transaction readTransaction = Transaction.current();
			return (String) readField(remoteDestinationIndex, readTransaction);
		});
	}

	/**
	 * Get the Remote Publish Timeout value from the PersistentObject of the Data Processing Section
	 *
	 * @return the Remote Publish Timeout
	 */
	public long getRemotePublishTimeout() {
		return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
			Transaction readTransaction = Transaction.current();
			return (long) readField(remotePublishTimeoutIndex, readTransaction);
		});
	}

	/**
	 * Get the Remote Batch Size value from the PersistentObject of the Data Processing Section
	 *
	 * @return the Remote Batch Size
	 */
	public int getRemoteBatchSize() {
		return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
			Transaction readTransaction = Transaction.current();
			return (int) readField(remoteBatchSizeIndex, readTransaction);
		});
	}

	/**
	 * create a map of the properties of the Data Processing Section
	 */
	@Override
	public Map<String, Object> getProperties() {
		return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
			// Create empty temporary map to store Data Processing Section properties
			Map<String, Object> properties = new HashMap<>();

			Transaction readTx = Transaction.current();
			properties.put("OutputType",
					(HealthCheckKeys.HealthCheckDPSection.DataProcessing.OutputType) readField(outputTypeIndex, readTx));
			properties.put("localDestination",
					(String) readField(localDestinationIndex, readTx));
			properties.put("remoteDestination",
					(String) readField(remoteDestinationIndex, readTx));
			properties.put("remotePublishTimeout",
					(long) readField(remotePublishTimeoutIndex, readTx));
			properties.put("remoteBatchSize",
					(int) readField(remoteBatchSizeIndex, readTx));

			return properties;
		});
	}

	/**
	 * read an input Map and set the data in the current version of the section
	 *
	 * @param storedChanges java.util.Map of fieldNames and values
	 *
	 * @return java.util.Map of changed fields
	 */
	@Override
	public Map<String, Object> reconcileWith(Map<String, Object> storedChanges) {
		// Applies only keys that are present with non-null values. The returned map holds only
		// fields whose value differed, each read back after the write. Keys match getProperties:
		// "OutputType" is capitalised, the rest are camelCase.
		return SystemDatabase.ensureWriteAccessOnSystemIMDB(() -> {
			// Create temporary Map to hold all the values which have been changed
			Map<String, Object> changes = new HashMap<>();

			Optional.ofNullable(storedChanges.get("OutputType")).ifPresent(newOutputType -> {
				Transaction readTx = Transaction.current();

				// Check to make sure values aren't equivalent before trying to update
				if (!Objects.equals(newOutputType,
						(HealthCheckKeys.HealthCheckDPSection.DataProcessing.OutputType) readField(outputTypeIndex, readTx))) {
					// A value of another type, such as a String, never equals the stored enum, so
					// it reaches the cast, which throws. The exception is logged and no change is
					// recorded.
					try {
						writeField(((HealthCheckKeys.HealthCheckDPSection.DataProcessing.OutputType) newOutputType),
								outputTypeIndex, readTx);

						changes.put("OutputType",
								(HealthCheckKeys.HealthCheckDPSection.DataProcessing.OutputType) readField(outputTypeIndex, readTx));
					} catch (ClassCastException e) {
						Logger.fatal((Data) Text.safeValueOf("Unable to persist change to Output Type:"), e);
					}
				}
			});

			Optional.ofNullable(storedChanges.get("localDestination")).ifPresent(newLocalDestination -> {
				Transaction readTx = Transaction.current();

				// Check to make sure values aren't equivalent before trying to update
				if (!Objects.equals(newLocalDestination,
						(String) readField(localDestinationIndex, readTx))) {
					writeField(((String) newLocalDestination), localDestinationIndex, readTx);

					changes.put("localDestination",
							(String) readField(localDestinationIndex, readTx));
				}
			});

			Optional.ofNullable(storedChanges.get("remoteDestination")).ifPresent(newRemoteDestination -> {
				Transaction readTx = Transaction.current();

				// Check to make sure values aren't equivalent before trying to update
				if (!Objects.equals(newRemoteDestination,
						(String) readField(remoteDestinationIndex, readTx))) {
					writeField(((String) newRemoteDestination), remoteDestinationIndex, readTx);

					changes.put("remoteDestination",
							(String) readField(remoteDestinationIndex, readTx));
				}
			});

			Optional.ofNullable(storedChanges.get("remotePublishTimeout")).ifPresent(newRemotePublishTimeout -> {
				Transaction readTx = Transaction.current();

				// Check to make sure values aren't equivalent before trying to update
				if (!Objects.equals(newRemotePublishTimeout,
						(long) readField(remotePublishTimeoutIndex, readTx))) {
					try {
						// Parsing through toString() stores a Long whatever the incoming type. For
						// example, Integer 5000 and "5000" both become 5000L, which keeps the
						// (long) reads valid.
						writeField(Long.parseLong(newRemotePublishTimeout.toString()),
								remotePublishTimeoutIndex, readTx);

						changes.put("remotePublishTimeout",
								(long) readField(remotePublishTimeoutIndex, readTx));
					} catch (NumberFormatException e) {
						Logger.fatal((Data) Text.safeValueOf("Unable to persist change to Remote Publish Timeout:"), e);
					}
				}
			});

			Optional.ofNullable(storedChanges.get("remoteBatchSize")).ifPresent(newRemoteBatchSize -> {
				Transaction readTx = Transaction.current();

				// Check to make sure values aren't equivalent before trying to update
				if (!Objects.equals(newRemoteBatchSize,
						(int) readField(remoteBatchSizeIndex, readTx))) {
					try {
						// As with the timeout, the value is normalised to an Integer whatever the
						// incoming type, which keeps the (int) reads valid.
						writeField(Integer.parseInt(newRemoteBatchSize.toString()),
								remoteBatchSizeIndex, readTx);

						changes.put("remoteBatchSize",
								(int) readField(remoteBatchSizeIndex, readTx));
					} catch (NumberFormatException e) {
						Logger.fatal((Data) Text.safeValueOf("Unable to persist change to Remote Batch Size:"), e);
					}
				}
			});

			return changes;
		});
	}

	/**
	 * Takes a LNElement key and adds it to the xml document
	 *
	 * @return LNElement
	 */
	@Override
	@NotNull
	public LNElement getLNElement() {
		// Unlike the getters, this reads through Transaction.current() without
		// ensureReadAccessOnSystemIMDB, so the caller must already be inside a transaction.
		Transaction readTx = Transaction.current();

		// Returns the section element itself. initByLNElement instead takes a parent and looks up
		// the child by sectionName, so reloading needs this result placed under a parent.
		// Attribute names must match those read in initByLNElement.
		LNElement result = new LNElement(sectionName);

		// Written as internalName so that getByInternalName in initByLNElement can parse it back.
		result.setAttribute("OutputType",
				((HealthCheckKeys.HealthCheckDPSection.DataProcessing.OutputType)
						readField(outputTypeIndex, readTx)).internalName);
		result.setAttribute("localDestination",
				(String) readField(localDestinationIndex, readTx));
		result.setAttribute("remoteDestination",
				(String) readField(remoteDestinationIndex, readTx));
		result.setAttribute("remotePublishTimeout",
			Long.toString((long) readField(remotePublishTimeoutIndex, readTx)));
		result.setAttribute("remoteBatchSize",
			Integer.toString((int) readField(remoteBatchSizeIndex, readTx)));

		return result;
	}

	/**
	 * uses the passed Element to set the values of the PersistentObject
	 * read from the XML document
	 *
	 * @param element the element to read and set parameters from
	 *
	 * @return True if successful
	 */
	@Override
	public boolean initByLNElement(@NotNull LNElement element) {
		// Expects the parent element. If it has no "DataProcessing" child, this returns false and
		// writes nothing. Each attribute is applied on its own, so a bad value in one leaves the
		// others as they were.
		Boolean success = Optional.ofNullable(element.getChild(sectionName)).map(section -> {
			// A missing OutputType attribute keeps the current value, which is REMOTE when called
			// from the constructor. A name that is present but not recognised becomes LOCAL.
			Optional.ofNullable(section.getValue("OutputType")).ifPresent(outputTypeString -> {
				Transaction writeTx = Transaction.current();

				HealthCheckKeys.HealthCheckDPSection.DataProcessing.OutputType outputType =
						HealthCheckKeys.HealthCheckDPSection.DataProcessing.OutputType
								.getByInternalName(outputTypeString)
								// unknown values fall back to LOCAL
								.orElse(HealthCheckKeys.HealthCheckDPSection.DataProcessing.OutputType.LOCAL);

				writeField(outputType, outputTypeIndex, writeTx);
			});

			Optional.ofNullable(section.getValue("localDestination")).ifPresent(localDestinationValue -> {
				Transaction writeTx = Transaction.current();
				writeField(localDestinationValue, localDestinationIndex, writeTx);
			});

			Optional.ofNullable(section.getValue("remoteDestination")).ifPresent(remoteDestinationValue -> {
				Transaction writeTx = Transaction.current();
				writeField(remoteDestinationValue, remoteDestinationIndex, writeTx);
			});

			Optional.ofNullable(section.getValue("remotePublishTimeout")).ifPresent(remotePublishTimeout -> {
				Transaction writeTx = Transaction.current();
				// defaultValue appears only in the log text. A negative or unparsable value leaves
				// the field unchanged, which is 10000 when this runs from the constructor. Zero is
				// accepted.
				long defaultValue = 10000L;
				try {
					long value = Long.parseLong(remotePublishTimeout);
					if (value >= 0) {
						writeField(value, remotePublishTimeoutIndex, writeTx);
					} else {
						Logger.warning((Data) Text.safeValueOf(
							String.format("Remote Publish Timeout value '%d' cannot be less than 0, reverting to default value of %d",
								value, defaultValue)));
					}
				} catch (NumberFormatException ex) {
					Logger.fatal((Data) Text.safeValueOf(
						String.format("Unable to parse Remote Publish Timeout value, reverting to default value of %d. Reason:",
							defaultValue)), ex);
				}
			});

			Optional.ofNullable(section.getValue("remoteBatchSize")).ifPresent(remoteBatchSize -> {
				Transaction writeTx = Transaction.current();
				// Handled like the timeout, but the bound is stricter: 0 and negatives are
				// rejected, so a batch size taken from XML is at least 1.
				int defaultValue = 100;
				try {
					int value = Integer.parseInt(remoteBatchSize);
					if (value > 0) {
						writeField(value, remoteBatchSizeIndex, writeTx);
					} else {
						Logger.warning((Data) Text.safeValueOf(
							String.format("Remote Batch Size value '%d' cannot be less than 1, reverting to default value of %d",
								value, defaultValue)));
					}
				} catch (NumberFormatException ex) {
					Logger.fatal((Data) Text.safeValueOf(
						String.format("Unable to parse Remote Batch Size value, reverting to default value of %d. Reason:",
							defaultValue)), ex);
				}
			});

			return true;
		}).orElse(false);

		return success;
	}

	/***************************************************************************
	 *    Internal Methods
	 ***************************************************************************/

	public Object _ln_getFieldValue(int index) {
		// Case labels are the index constants above. Any index outside 0..4 throws.
		switch (index) {
			case 0:
				return outputType;
			case 1:
				return localDestination;
			case 2:
				return remoteDestination;
			case 3:
				return remotePublishTimeout;
			case 4:
				return remoteBatchSize;
			default:
				throw new IllegalStateException("wrong index: " + index);
		}
	}

	public void _ln_setFieldValue(int index, Object value) {
		switch (index) {
			case 0:
				outputType = (HealthCheckKeys.HealthCheckDPSection.DataProcessing.OutputType) value;
				break;
			case 1:
				localDestination = (String) value;
				break;
			case 2:
				remoteDestination = (String) value;
				break;
			case 3:
				remotePublishTimeout = (long) value;
				break;
			case 4:
				remoteBatchSize = (int) value;
				break;
			default:
				throw new IllegalStateException("wrong index: " + index);
		}
	}

	@Override
	public int _ln_getFieldCount() {
		return 5;
	}

	@Override
	public String _ln_getFieldName(int index) {
		switch (index) {
			case 0:
				return "outputType";
			case 1:
				return "localDestination";
			case 2:
				return "remoteDestination";
			case 3:
				return "remotePublishTimeout";
			case 4:
				return "remoteBatchSize";
			default:
				throw new IllegalStateException("wrong index: " + index);
		}
	}

	/**
	 * No field is swapped, so all five live in the plain fields above rather than in swap data.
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
		// Swap slots are numbered after the superclass's fields. If the superclass count is n,
		// local index 2 maps to slot n + 2.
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
		writeTx.writeSwapData(this, index + super._ln_getFieldCount(), (Data) value);
	}

	/**
	 * These constructors write no defaults and skip initByLNElement. They only pass the element to
	 * the superclass.
	 */
	public DataProcessingConfig(LogConstructorElement _ln_element) {
		super(_ln_element);
	}

	public DataProcessingConfig(InstanceConstructorElement _ln_element) {
		super(_ln_element);
	}
}
