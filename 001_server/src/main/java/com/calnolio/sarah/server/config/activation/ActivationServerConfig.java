/*
 * Holds the activation server's persistent settings (license database key, error mail address,
 * own-release flag, legacy serial IDs) and tracks rolling updates, which are releases handed out
 * in stages with a limited number of slots per stage. Each setting lives in an indexed field slot
 * that readField and writeField reach through the current transaction's change manager, while the
 * rolling update map is used directly. Settings come in from XML through loadFromElement and from
 * the admin panel through setPanelData, and go out through getLNElement and getPanelData. Rolling
 * update lookups run isStillValid, which can advance a stage or drop an entry, so they take write
 * access and stamp the removal time that program descriptor clean-up checks.
 */
package com.calnolio.sarah.server.config.activation;

import com.calnolio.base.io.sugar.IoIterable;
import com.calnolio.file.DirectoryPath;
import com.calnolio.file.FilePath;
import com.calnolio.file.FileSystemPath;
import com.calnolio.identifiable.server.model.PanelDataCapable;
import com.calnolio.identifiable.server.model.PanelDataProvider;
import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.lisa.util.NaturalFormattedNumber;
import com.calnolio.program.ProgramDescriptor;
import com.calnolio.program.ProgramPaths;
import com.calnolio.program.SwReleaseId;
import com.calnolio.sarah.server.config.SystemDatabase;
import com.calnolio.sarah.server.config.SystemDatabaseRoot;
import com.calnolio.sarah.server.config.directory.DirectoriesConfig;
import com.calnolio.sarah.server.config.securearea.SecureAreaConfig;
import com.calnolio.sarah.server.config.server.ServerConfig;
import com.calnolio.sarah.server.config.server.ServerConfigElement;
import com.calnolio.sarah.server.obfuscation.ObfuscationChecker;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;

import java.io.IOException;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.base_data.text.Password;
import ln.base_data.text.Text;
import ln.base_data.time.period.Time;
import ln.base_data.time.point.Date;
import ln.base_data.time.point.UTC;
import ln.base_encode.DecodingException;
import ln.base_locale.BaseLocaleManager;
import ln.base_log.Logger;
import ln.base_util.StringUtil;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.persistent.collections.PersistentArrayList;
import ln.imdb.persistent.collections.PersistentHashSet;
import ln.imdb.persistent.collections.PersistentList;
import ln.imdb.persistent.collections.PersistentSet;
import ln.imdb.persistent.maps.PersistentHashMap;
import ln.imdb.persistent.maps.PersistentMap;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.string.ModelKey;
import ln.imdb.string.WrongCharacterException;
import ln.imdb.txn.Transaction;
import ln.imdb.txn.WriteTransaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Configuration options concerning the built-in activation server.
 * 
 */
public class ActivationServerConfig extends DefaultPersistentObject
	implements PanelDataProvider, PanelDataCapable, ServerConfigElement, DefaultObjectGraphMember {

    /**
     * Log category used by the rolling update messages below; the two directory names are
     * subdirectories of the update root directory, and programDescriptorExists resolves descriptor
     * files inside PROGRAM_DESCRIPTORS_DIR_NAME.
     */
    public static String UPDATE_SERVER_BUILD_LOG_CATEGORY = "UpdateServer.Build";
    public static String PROGRAM_DESCRIPTORS_DIR_NAME = "programdescriptors";
    public static String PROGRAM_FILES_DIR_NAME = "programfiles";
    
	/**
	 * XML attribute names that getLNElement writes and loadFromElement reads back; ELEMENT_NAME is
	 * the child element looked up under the parent element passed to the XML constructor.
	 */
	private static String PROVIDE_OWN_RELEASE_AS_UPDATE_NAME = "provideOwnReleaseAsUpdate";
	private static String UPDATE_ERROR_MAIL_NAME = "updateErrorMail";
	private static String ELEMENT_NAME = "ActivationServerConfig";
	private static String LEGACY_SERIALS_NAME = "legacySerialsWithDrilldownModule";
	private static String STAGE_LIFETIME_NAME = "rollingUpdateStageLifetime";
	private static String TOTAL_SLOTS_NAME = "rollingUpdateTotalSlotsPerStage";
	private static String LAST_ADDED_NAME = "rollingUpdateLastAdded";
	private static String NON_ROLLING_KEEP_NAME = "numberOfNonRollingUpdatesToKeep";
	
	/**
	 * Accepts digits and spaces in comma-separated groups, e.g. "100, 200,300"; parseTotalSlots
	 * still rejects values that are not positive after splitting.
	 */
	private static Pattern NUMBER_LIST_PATTERN = Pattern.compile("^[\\d ]+(,[ \\d]+)*$");
	
	/**
	 * Stage lifetime of 24 hours that both constructors store until an XML or panel value replaces
	 * it.
	 */
	private static Time DEFAULT_STAGE_LIFETIME = Time.valueOf(24, 0, 0);
	
	/**
	 * Read once from a system property when the class is initialised, defaulting to true, so
	 * changing the property later does not affect a running server.
	 */
	public static boolean ROLLING_UPDATE_CHECK_SERIAL_ID = Boolean
			.parseBoolean(System.getProperty("com.calnolio.update.rolling-update-check-serial-id", "true"));
	
	/**
	 * Backing fields are assigned only by _ln_setFieldValue; the methods here reach them through
	 * readField and writeField with the matching index constant.
	 */
	private PersistentSet<String> legacySerialIds;

	private String licenseDatabaseName;

	private boolean provideOwnReleaseAsUpdate;

	private String updateErrorMail;

	private int numberOfNonRollingUpdatesToKeep;
	
	private Time rollingUpdateStageLifetime;
    
	private PersistentList<Integer> totalSlotsPerStage;
	
	/**
	 * Keyed by SwReleaseId.toString(); entries leave the map as soon as isStillValid reports false
	 * for them.
	 */
	private PersistentMap<String, RollingUpdate> rollingUpdates;
    
	private UTC rollingUpdateLastAdded;
    
	private UTC rollingUpdateLastRemoved;
    
	private UTC updateLastProgramDescriptorsCleanUp;

    /**
     * Slot indices passed to readField and writeField; each must equal the case number of the same
     * field in the _ln_ switch methods, which cover indices 0 to 10.
     */
    private static int LEGACY_SERIALS_INDEX = 0;
    private static int LICENSE_DATABASE_NAME_INDEX = 1;
    private static int PROVIDE_OWN_RELEASE_INDEX = 2;
    private static int UPDATE_ERROR_MAIL_INDEX = 3;
    private static int NON_ROLLING_KEEP_INDEX = 4;
	private static int STAGE_LIFETIME_INDEX = 5;
	private static int TOTAL_SLOTS_INDEX = 6;
	private static int ROLLING_UPDATES_INDEX = 7;
	private static int LAST_ADDED_INDEX = 8;
    private static int LAST_REMOVED_INDEX = 9;
    private static int CLEAN_UP_INDEX = 10;
    private static int RESERVED_INDEX = 11;

	/**
     * Initializes a new default activation server configuration.
     */
    public ActivationServerConfig() {
	    super();
	    // Seeds the defaults inside the current transaction: no legacy serials, keep one
	    // non-rolling update, 24-hour stages with 100, 200 and 300 slots, an empty rolling update
	    // map, and current timestamps.
	    Transaction tx = Transaction.current();
	    writeField(new PersistentHashSet<>(), LEGACY_SERIALS_INDEX, tx);
	    writeField(1, NON_ROLLING_KEEP_INDEX, tx);
	    writeField(DEFAULT_STAGE_LIFETIME, STAGE_LIFETIME_INDEX, tx);
	    writeField(new PersistentArrayList<>(new Integer[] {100, 200, 300}), TOTAL_SLOTS_INDEX, tx);
	    rollingUpdates = new PersistentHashMap<>();
	    writeField(UTC.FIRST, LAST_ADDED_INDEX, tx);
	    writeField(UTC.FIRST, LAST_REMOVED_INDEX, tx);
	    writeField(UTC.FIRST, CLEAN_UP_INDEX, tx);
	    writeField(UTC.now(), LAST_ADDED_INDEX, tx);
	    writeField(UTC.now(), LAST_REMOVED_INDEX, tx);
	    writeField(UTC.now(), CLEAN_UP_INDEX, tx);
    }

    /**
     * Initializes this activation server configuration based on the XML representation of the
     * activation server.
     *
     * @param activationServerElement The parent element containing the XML representation of the
     *                            activation server as provided by {@link #getLNElement()}
     */
    public ActivationServerConfig(@NotNull LNElement activationServerElement, @NotNull SecureAreaConfig secureAreaConfig) {
	    super();
	    // Stores the same defaults as the no-argument constructor but leaves the timestamps at
	    // UTC.FIRST, so loadFromElement only replaces what the element supplies.
	    Transaction tx = Transaction.current();
    	writeField(new PersistentHashSet<>(), LEGACY_SERIALS_INDEX, tx);
    	writeField(1, NON_ROLLING_KEEP_INDEX, tx);
    	writeField(DEFAULT_STAGE_LIFETIME, STAGE_LIFETIME_INDEX, tx);
    	writeField(new PersistentArrayList<>(new Integer[] {100, 200, 300}), TOTAL_SLOTS_INDEX, tx);
    	rollingUpdates = new PersistentHashMap<>();
    	writeField(UTC.FIRST, LAST_ADDED_INDEX, tx);
    	writeField(UTC.FIRST, LAST_REMOVED_INDEX, tx);
	    writeField(UTC.FIRST, CLEAN_UP_INDEX, tx);
    	loadFromElement(activationServerElement, secureAreaConfig);
    }

    /**
	 * {@inheritDoc}
	 */
	@NotNull
	@Override
	public Map<String, Object> getPanelData() {
    	// Builds the panel map under read access; its keys must match the ones setPanelData reads.
    	// Counts are wrapped in NaturalFormattedNumber, the stage lifetime is shown as whole
    	// hours, and the slot list is joined with commas, e.g. [100, 200, 300] becomes
    	// "100,200,300".
    	return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
    		Transaction tx = Transaction.current();
    		Map<String, Object> result = new HashMap<>();
    		DirectoriesConfig directoriesConfig = SystemDatabaseRoot.current().getConfigManager().getDirectoriesConfig();
    		result.put("provideOwnReleaseAsUpdate", (boolean) readField(PROVIDE_OWN_RELEASE_INDEX, tx));
    		result.put("keyUpdateServerDir", directoriesConfig.getServerUpdateRootDirAsString());
    		result.put("updateNumberOfNonRollingUpdatesToKeep",
    						   new NaturalFormattedNumber((int) readField(NON_ROLLING_KEEP_INDEX, tx), false));
    		result.put("updateStageLifetimeHours",
    						   new NaturalFormattedNumber(((Time) readField(STAGE_LIFETIME_INDEX, tx)).getHours(), false));
    		result.put("updateTotalSlotsPerStages", ((PersistentList<Integer>) readField(TOTAL_SLOTS_INDEX, tx)).stream()
    							   .map(Object::toString)
    							   .collect(Collectors.joining(",")));
    		result.put("updateErrorMail", readField(UPDATE_ERROR_MAIL_INDEX, tx));
    		// With no license database stored, keyLicenseDatabase maps to null; otherwise only the
    		// first stored model key is shown.
    		String adamPersistent = (String) readField(LICENSE_DATABASE_NAME_INDEX, tx);
    		result.put("keyLicenseDatabase",
    						   adamPersistent == null ?
    						   null :
    						   ModelKey.fromPersistent(adamPersistent)[0].toString());
    		return result;
    	});
	}
	
	/**
	 * Public entry point that turns an IO failure during the descriptor scan into a
	 * ServerAccessException, wrapping it in an IOException that adds context.
	 */
	@NotNull
	public SimpleTableReport createAvailableProgramDescriptorsOverview(@NotNull DirectoryPath programDescriptorsDir)
	    throws ServerAccessException {
		try {
			return createProgramDescriptorsOverview(programDescriptorsDir);
		} catch (IOException e) {
			throw new ServerAccessException(new IOException("Failed to collect available program descriptors.", e));
		}
	}
	
	@NotNull
	private SimpleTableReport createProgramDescriptorsOverview(@NotNull DirectoryPath programDescriptorsDir) throws IOException {
		// Precondition: the directory must already exist; this is checked only when assertions are
		// enabled.
		assert programDescriptorsDir.exists();
		SimpleTableReport report = new SimpleTableReport();
		// Ten columns: eight labelled ones that each row below fills in the same order, then two
		// unlabelled ones for the download and delete actions.
		report.addColumn((byte) 2, new Data[] {Text.NIL, Text.valueOf("Version")}, false);
		report.addColumn((byte) 2, new Data[] {Text.NIL, Text.valueOf("Build day")}, false);
		report.addColumn((byte) 2, new Data[] {Text.NIL, Text.valueOf("Obfuscated")}, false);
		report.addColumn((byte) 2, new Data[] {Text.NIL, Text.valueOf("Deployment strategy")}, false);
		report.addColumn((byte) 2, new Data[] {Text.valueOf("Current rolling update stage"), Text.valueOf("Stage")}, new int[] {4, 1}, false);
		report.addColumn((byte) 2, new Data[] {Text.NIL, Text.valueOf("Total slots")}, false);
		report.addColumn((byte) 2, new Data[] {Text.NIL, Text.valueOf("Allocated slots")}, false);
		report.addColumn((byte) 2, new Data[] {Text.NIL, Text.valueOf("Lifetime end")}, false);
		report.addColumn((byte) 2, null, false);
		report.addColumn((byte) 2, null, false);
		// Validating first can advance stages or remove rolling updates, so the table reflects the
		// state at this moment; the call needs write access to the system database.
		Map<SwReleaseId, RollingUpdateStage> currentRollingUpdates = getAllValidatedRollingUpdates(UTC.now());
		try (IoIterable<FileSystemPath> descendants = programDescriptorsDir.descendants()) {
			// Reads only existing files whose extension ends with "ln6" as program descriptors and
			// lists them with the highest release ID first, because the comparator is reversed.
			descendants
					.filter(FileSystemPath::isExistingFile)
					.map(FileSystemPath::toExistingFilePath)
					.filter(f -> f.extensionAsOptional().filter(e -> e.endsWith("ln6")).isPresent())
					.map(f -> ProgramDescriptor.read(f, ProgramPaths.get().resourceVerifierLookup()))
					.sorted(Comparator.<ProgramDescriptor, SwReleaseId>comparing(p -> p.swReleaseInfo.swReleaseId).reversed())
					.forEach(p -> {
						SimpleTableReport.Row row = report.addRow();
						SwReleaseId swReleaseId = p.swReleaseInfo.swReleaseId;
						row.addValue(swReleaseId.toString());
						Date date = Date.valueOf(p.swReleaseInfo.releaseDate.year(), p.swReleaseInfo.releaseDate.month(), p.swReleaseInfo.releaseDate.day());
						row.addValue(BaseLocaleManager.getDataFormatContext().format(date));
						row.addValue(ObfuscationChecker.isObfuscated(p.programId) ?
									 Symbol.OK_16 :
									 Symbol.ERROR_16);
						// A release missing from the validated map is shown as fully available
						// with dashes in the stage columns; stage numbers are zero-based, so stage
						// 0 is displayed as 1.
						RollingUpdateStage currentStage = currentRollingUpdates.get(swReleaseId);
						// The stage getters are read under read access on the system database,
						// which this row callback does not otherwise hold.
						SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
							row.addValue(currentStage == null ?
										 "Fully available" :
										 "Rolling update");
							row.addValue(currentStage == null ?
										 "-" :
										 currentStage.getNumber() + 1);
							row.addValue(currentStage == null ?
										 "-" :
										 currentStage.getTotalSlots());
							row.addValue(currentStage == null ?
										 "-" :
										 currentStage.getAllocatedSlots());
							row.addValue(currentStage == null ?
										 "-" :
										 currentStage.getLifetimeEnd());
						});
						// The download link combines the configured HTTP host with the release ID,
						// while the delete action carries the descriptor's calculated file name.
						String downloadUri = ServerConfig.getInstance().getHttpHost()
								+ "/rest/update/v1/assemblies/descriptors/LNFOS/" + swReleaseId;
						row.addValue("Download", Symbol.DOWNLOADFILE_16, "download|" + downloadUri, false);
						row.addValue("Delete", Symbol.DELETE_16, "delete|" + p.calcFileName(), false);
					});
		}
		return report;
	}

	/**
	 * Adds the IDs to the persistent set in the caller's transaction, and the set absorbs
	 * duplicates; unlike the getters, this method and the two below do not request access
	 * themselves, so a transaction must already be open.
	 */
	public void addLegacySerialsWithDrilldownModule(final Collection<String> newEntries) {
    	Transaction tx = Transaction.current();
    	PersistentSet<String> ids = (PersistentSet<String>) readField(LEGACY_SERIALS_INDEX, tx);
    	ids.addAll(newEntries);
	}

	public void clearLegacySerialIdsWithDrilldownModule() {
		Transaction tx = Transaction.current();
		PersistentSet<String> ids = (PersistentSet<String>) readField(LEGACY_SERIALS_INDEX, tx);
		ids.clear();
	}

	public boolean isContainedInLegacySerials(final String serialId) {
		Transaction tx = Transaction.current();
		PersistentSet<String> ids = (PersistentSet<String>) readField(LEGACY_SERIALS_INDEX, tx);
		return ids.contains(serialId);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setPanelData(@NotNull final Map<String, Object> panelData) {
		// Parses the slot list before taking write access, so malformed input throws
		// IllegalUserActionException before any field changes.
		Integer[] totalSlotsPerStages = parseTotalSlots((String) panelData.get("updateTotalSlotsPerStages"));
		SystemDatabase.ensureWriteAccessOnSystemIMDB(() -> {
			Transaction tx = Transaction.current();
			String modelKeyString = (String) panelData.get("keyLicenseDatabase");
			ModelKey modelKey = null;
			try {
				// A null or empty license key stores null; a name with characters ModelKey rejects
				// surfaces as IllegalArgumentException, ending the write before any field is
				// written.
				if (!StringUtil.isEmpty(modelKeyString)) {
					modelKey = new ModelKey(Name.safeValueOf(modelKeyString));
				}
			} catch (WrongCharacterException e) {
				throw new IllegalArgumentException(e);
			}
			DirectoriesConfig directoriesConfig = SystemDatabaseRoot.current().getConfigManager().getDirectoriesConfig();
			// The update root directory is stored in DirectoriesConfig rather than here, inside
			// the same write access.
			directoriesConfig.setServerUpdateRootDirWithinTransaction((String) panelData.get("keyUpdateServerDir"));
			writeField(modelKey == null ?
					   null :
					   ModelKey.toPersistent(new ModelKey[] {modelKey}), LICENSE_DATABASE_NAME_INDEX, tx);
			// Unboxing the Boolean and casting the numbers throws if the panel leaves out any of
			// these keys.
			writeField(((Boolean) panelData.get("provideOwnReleaseAsUpdate")).booleanValue(), PROVIDE_OWN_RELEASE_INDEX, tx);
			writeField((String) panelData.get("updateErrorMail"), UPDATE_ERROR_MAIL_INDEX, tx);
			writeField(((NaturalFormattedNumber) panelData.get("updateNumberOfNonRollingUpdatesToKeep")).intValue(), NON_ROLLING_KEEP_INDEX, tx);
			// The panel gives whole hours, e.g. 48 becomes a Time of 48:00:00.
			writeField(Time.valueOf(((NaturalFormattedNumber) panelData.get("updateStageLifetimeHours")).intValue(), 0, 0), STAGE_LIFETIME_INDEX, tx);
			// Storing an empty list here makes addRollingUpdate store nothing until stages are
			// configured again.
			writeField(new PersistentArrayList<>(totalSlotsPerStages), TOTAL_SLOTS_INDEX, tx);
		});
	}

	@NotNull
	public ModelKey getLicenseDatabaseModelKey() {
		// Returns the first stored model key and throws IllegalStateException when the stored list
		// is empty.
		return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
			Transaction tx = Transaction.current();
			ModelKey[] adams = ModelKey.fromPersistent((String) readField(LICENSE_DATABASE_NAME_INDEX, tx));
			if (adams.length == 0) {
				throw new IllegalStateException("no license database name configured.");
			}
			return adams[0];
		});
	}

	@Nullable
	public String getUpdateErrorMail() {
		return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
			Transaction tx = Transaction.current();
			return (String) readField(UPDATE_ERROR_MAIL_INDEX, tx);
		});
	}

	/**
	 * @return {@code true} if the activation server provides its own release as an update
	 */
	public boolean isProvideOwnReleaseAsUpdate() {
		return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
			Transaction tx = Transaction.current();
			return ((boolean) readField(PROVIDE_OWN_RELEASE_INDEX, tx));
		});
	}

	/**
	 * @return number of non-rolling updates to keep
	 */
	public int getNumberOfNonRollingUpdatesToKeep() {
		return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
			Transaction tx = Transaction.current();
			return (int) readField(NON_ROLLING_KEEP_INDEX, tx);
		});
	}

	/**
	 * {@inheritDoc}
	 *
	 * @return the XML representation of this configuration
	 */
	@NotNull
	@Override
	public LNElement getLNElement() {
		// Reads in the caller's current transaction without requesting access itself. The "adam"
		// attribute is written only when a license database is set, matching loadFromElement,
		// which skips it when absent.
		Transaction tx = Transaction.current();
		LNElement activationServerElement = new LNElement(ELEMENT_NAME);
		if (((String) readField(LICENSE_DATABASE_NAME_INDEX, tx)) != null) {
			activationServerElement.setAttribute("adam", XMLUtil.toString(ModelKey.fromPersistent((String) readField(LICENSE_DATABASE_NAME_INDEX, tx))[0].toString()));
		}
		activationServerElement.setAttribute(PROVIDE_OWN_RELEASE_AS_UPDATE_NAME, XMLUtil.toString(String.valueOf(readField(PROVIDE_OWN_RELEASE_INDEX, tx))));
		activationServerElement.setAttribute(UPDATE_ERROR_MAIL_NAME, XMLUtil.toString((String) readField(UPDATE_ERROR_MAIL_INDEX, tx)));
		activationServerElement.setAttribute(NON_ROLLING_KEEP_NAME, XMLUtil.toString((int) readField(NON_ROLLING_KEEP_INDEX, tx)));
		activationServerElement.setAttribute(LEGACY_SERIALS_NAME, XMLUtil.toString((PersistentSet<String>) readField(LEGACY_SERIALS_INDEX, tx), Function.identity()));
		// Stage lifetime and last-added time are written in their encoded form, which
		// loadFromElement decodes with Time.TYPE and UTC.TYPE.
		activationServerElement.setAttribute(STAGE_LIFETIME_NAME, XMLUtil.toString(((Time) readField(STAGE_LIFETIME_INDEX, tx)).encode()));
		activationServerElement.setAttribute(TOTAL_SLOTS_NAME,
											 XMLUtil.toString(((PersistentList<Integer>) readField(TOTAL_SLOTS_INDEX, tx)), String::valueOf));
		activationServerElement.setAttribute(LAST_ADDED_NAME, ((UTC) readField(LAST_ADDED_INDEX, tx)).encode());
		// Each rolling update adds its own element as a child; loadFromElement rebuilds rolling
		// updates from children named RollingUpdate.
		for(RollingUpdate rollingUpdate : rollingUpdates.values()) {
			activationServerElement.addChild(rollingUpdate.getLNElement());
		}
		return activationServerElement;
	}

	@NotNull
	public UTC getRollingUpdateLastChanged() {
		// Returns the later of the last add and the last removal; on equal times the removal time
		// is returned, which is the same instant.
		return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
			Transaction tx = Transaction.current();
			return ((UTC) readField(LAST_ADDED_INDEX, tx)).isAfter((UTC) readField(LAST_REMOVED_INDEX, tx)) ?
				   (UTC) readField(LAST_ADDED_INDEX, tx) :
				   (UTC) readField(LAST_REMOVED_INDEX, tx);
		});
	}

	/**
	 * Clean-up is due when a rolling update was removed after the last recorded clean-up, e.g.
	 * removed at 10:00 after a clean-up at 09:00 gives true; recording a later clean-up time turns
	 * it false again.
	 */
	public boolean isProgramDescriptorCleanUpRequired() {
		return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
			Transaction tx = Transaction.current();
			return ((UTC) readField(LAST_REMOVED_INDEX, tx)).isAfter((UTC) readField(CLEAN_UP_INDEX, tx));
		});
	}

	public void setUpdateLastProgramDescriptorsCleanUp(@NotNull final UTC updateLastProgramDescriptorsCleanUp) {
		SystemDatabase.ensureWriteAccessOnSystemIMDB(() -> {
			Transaction tx = Transaction.current();
			writeField(updateLastProgramDescriptorsCleanUp, CLEAN_UP_INDEX, tx);
			return updateLastProgramDescriptorsCleanUp;
		});
	}
	
	public void addRollingUpdate(@NotNull SwReleaseId swReleaseId,
								 @NotNull String programDescriptorFilename,
								 @NotNull UTC now) {
		// Logs before checking anything, so the message also appears when no stages are configured
		// and nothing is stored.
		Logger.info(UPDATE_SERVER_BUILD_LOG_CATEGORY, Text.valueOf("New rolling update for " + swReleaseId));
		SystemDatabase.ensureWriteAccessOnSystemIMDB(
			() -> {
				Transaction tx = Transaction.current();
				// With an empty slot list there is no first stage to start, so the rolling update
				// is not recorded.
				if (((PersistentList) readField(TOTAL_SLOTS_INDEX, tx)).isEmpty()) {
					return;
				}
				// Drops every stored rolling update whose key, parsed back into a SwReleaseId, has
				// the same featureReleaseId as the new release, before the new one is added.
				rollingUpdates.entrySet().removeIf(
					entry -> SwReleaseId.of(entry.getKey()).featureReleaseId == swReleaseId.featureReleaseId);
				// The new update starts in the first stage with that stage's slot count and a
				// lifetime end of now plus the stage lifetime, e.g. 100 slots ending 24 hours from
				// now under the defaults.
				int firstStageTotalSlots = ((PersistentList<Integer>) readField(TOTAL_SLOTS_INDEX, tx)).get(0);
				RollingUpdate rollingUpdate = new RollingUpdate(swReleaseId, programDescriptorFilename, ((UTC) now.add((Time) readField(STAGE_LIFETIME_INDEX, tx))), firstStageTotalSlots);
				rollingUpdates.put(swReleaseId.toString(), rollingUpdate);
				// Stamping the add time makes getRollingUpdateLastChanged report this change.
				writeField(now, LAST_ADDED_INDEX, tx);
			});
	}
	
	/**
	 * Checks whether the given program descriptor is currently a rolling update and whether it is still (that is,
	 * checking whether certain situations have occurred such as: rolling update expiring, next rolling update stage
	 * began).
	 * 
	 * @param swReleaseId the release ID of the program descriptor to check for
	 * @param now the current time
	 * @return if {@code swReleaseId} describes the current rolling update that has not expired yet (at {@code now}),
	 *  		then that {@link RollingUpdate} instance is returned. If
	 *  		{@code swReleaseId} describes the current rolling update but has already expired, then {@code null} is
	 *  		returned. If the current rolling update has run out of all stages already, then {@code null} is returned.
	 *  		If {@code swReleaseId} does not describe the current rolling update, then {@code null} is returned.
	 *  		(In case a <i>rolling</i> update has expired, the state transition to nonrolling is performed.)
	 */
	@Nullable
	RollingUpdate getValidRollingUpdate(@NotNull SwReleaseId swReleaseId, @NotNull UTC now) {
		// Takes write access because isStillValid can start the next stage; an entry that is no
		// longer valid is removed and the removal time is set to now.
		return SystemDatabase.ensureWriteAccessOnSystemIMDB(() -> {
			Transaction tx = Transaction.current();
			RollingUpdate current = rollingUpdates.get(swReleaseId.toString());
			if(current == null) {
				return null;
			}
			if(!isStillValid(current, now)) {
				rollingUpdates.remove(swReleaseId.toString());
				writeField(now, LAST_REMOVED_INDEX, tx);
				return null;
			}
			return current.getSwReleaseId().equals(swReleaseId) ?
				   current :
				   null;
		});
	}
	
	/**
	 * Checks and returns all rolling updates that are valid at {@code now} (removing those rolling updates whose
	 * lifetime end has been reached) and returns those rolling updates mapped by their SW release ID each to their
	 * current {@link RollingUpdateStage}.
	 */
	@NotNull
	public Map<SwReleaseId, RollingUpdateStage> getAllValidatedRollingUpdates(@NotNull UTC now) {
		// Uses an explicit iterator so invalid entries can be removed during the walk with
		// it.remove(), each removal stamping the removal time. The result is a new HashMap from
		// each parsed release ID to its current stage, taken after any stage advance.
		return SystemDatabase.ensureWriteAccessOnSystemIMDB(() -> {
			Transaction tx = Transaction.current();
			Map<SwReleaseId, RollingUpdateStage> result = new HashMap<>();
			Iterator<Map.Entry<String, RollingUpdate>> it = rollingUpdates.entrySet().iterator();
			Map.Entry<String, RollingUpdate> nextEntry;
			while(it.hasNext()) {
				nextEntry = it.next();
				if(isStillValid(nextEntry.getValue(), now)) {
					result.put(SwReleaseId.of(nextEntry.getKey()), nextEntry.getValue().getCurrentStage());
				} else {
					it.remove();
					writeField(now, LAST_REMOVED_INDEX, tx);
				}
			}
			return result;
		});
	}
	
	@NotNull
	public UpdateSlotAllocationResult tryToAllocateRollingUpdateStageSlot(@NotNull SwReleaseId swReleaseId,
																		  @NotNull UTC now,
																		  @NotNull String propertySerialId) {
		// A release with no rolling update, or one whose rolling update has just ended, is
		// NOT_RESTRICTED; otherwise the slot decision goes to the rolling update together with the
		// serial ID.
		return SystemDatabase.ensureWriteAccessOnSystemIMDB(() -> {
			Transaction tx = Transaction.current();
			RollingUpdate rollingUpdate = rollingUpdates.get(swReleaseId.toString());
			if(rollingUpdate == null) {
				return UpdateSlotAllocationResult.NOT_RESTRICTED;
			}
			if(!isStillValid(rollingUpdate, now)) {
				rollingUpdates.remove(swReleaseId.toString());
				writeField(now, LAST_REMOVED_INDEX, tx);
				return UpdateSlotAllocationResult.NOT_RESTRICTED;
			}
			return rollingUpdate.allocateSlot(now, propertySerialId);
		});
	}
	
	public boolean isRollingUpdate(@NotNull SwReleaseId swReleaseId, @NotNull UTC now) {
		// Same pruning as the other lookups: an existing but no longer valid entry is removed, its
		// removal time stamped, and false returned.
		return SystemDatabase.ensureWriteAccessOnSystemIMDB(() -> {
			Transaction tx = Transaction.current();
			if(!rollingUpdates.containsKey(swReleaseId.toString())) {
				return false;
			}
			boolean isValid = isStillValid(rollingUpdates.get(swReleaseId.toString()), now);
			if(!isValid) {
				rollingUpdates.remove(swReleaseId.toString());
				writeField(now, LAST_REMOVED_INDEX, tx);
			}
			return isValid;
		});
	}
	
	private void loadFromElement(@NotNull final LNElement element, @NotNull final SecureAreaConfig secureAreaConfig) {
		// Works in the current transaction on the ActivationServerConfig child of the given
		// element; without that child every default stays in place.
		Transaction tx = Transaction.current();
		final LNElement activationServerElement = element.getChild(ELEMENT_NAME);
		if (activationServerElement == null) {
			return;
		}
		// The "adam" attribute holds the license database name; a value that ModelKey rejects
		// throws IllegalStateException and stops the rest of the load.
		final String adam = XMLUtil.getString(activationServerElement, "adam", null);
		try {
			if (adam != null) {
				ModelKey modelKey = new ModelKey(Name.safeValueOf(adam));
				writeField(ModelKey.toPersistent(new ModelKey[] {modelKey}), LICENSE_DATABASE_NAME_INDEX, tx);
			}
		} catch (final WrongCharacterException e) {
			throw new IllegalStateException(e);
		}
		
		writeField(XMLUtil.getBoolean(activationServerElement, PROVIDE_OWN_RELEASE_AS_UPDATE_NAME, false), PROVIDE_OWN_RELEASE_INDEX, tx);
		
		writeField(XMLUtil.getString(activationServerElement, UPDATE_ERROR_MAIL_NAME, null), UPDATE_ERROR_MAIL_INDEX, tx);
		// Legacy serials replace the empty default set only when the attribute exists.
		final String legacySerials = activationServerElement.getAttribute(LEGACY_SERIALS_NAME);
		if (legacySerials != null) {
			writeField(XMLUtil.collectionFromString(legacySerials, Function.identity(), Collectors.toCollection(PersistentHashSet::new)), LEGACY_SERIALS_INDEX, tx);
		}
		// The mail password goes to the secure area config; without a mailPassword attribute the
		// secure area is given back its own current value.
		secureAreaConfig.setActivationServerMailPassword(mailPasswordOf(activationServerElement, secureAreaConfig));

		// Absent attribute means keeping one non-rolling update, the same as the default.
		writeField(XMLUtil.getInteger(activationServerElement, NON_ROLLING_KEEP_NAME, 1), NON_ROLLING_KEEP_INDEX, tx);
		final String stageLifetime = XMLUtil.getString(activationServerElement, STAGE_LIFETIME_NAME, null);
		// Without a stored stage lifetime the remaining rolling update settings keep their defaults.
		if (stageLifetime == null) {
			return;
		}
		// A decoding failure is logged as fatal and loading goes on, so the slot list and rolling
		// updates are still read; if the lifetime decoded but the last-added time did not, the new
		// lifetime stays.
		try {
			writeField((Time) Time.TYPE.decode(stageLifetime), STAGE_LIFETIME_INDEX, tx);
			writeField((UTC) UTC.TYPE.decode(XMLUtil.getString(activationServerElement, LAST_ADDED_NAME)), LAST_ADDED_INDEX, tx);
		} catch(DecodingException e) {
			Logger.fatal(Text.valueOf("Failed to restore rolling update configuration."), e);
		}
		// The slot list is parsed with Integer::valueOf into a new PersistentArrayList that
		// replaces the default list.
		writeField((PersistentList<Integer>)
					   XMLUtil.collectionFromString(XMLUtil.getString(activationServerElement, TOTAL_SLOTS_NAME, ""),
													Integer::valueOf,
													Collectors.toCollection(PersistentArrayList::new)),
				   TOTAL_SLOTS_INDEX, tx);
		// Each rebuilt rolling update is keyed by its release ID string, the same key form
		// addRollingUpdate and the lookups use.
		for (LNElement rollingUpdateElement : activationServerElement.getChildren("RollingUpdate")) {
			RollingUpdate rollingUpdate = new RollingUpdate(rollingUpdateElement);
			rollingUpdates.put(rollingUpdate.getSwReleaseId().toString(), rollingUpdate);
		}
	}
	
	@NotNull
	private Integer[] parseTotalSlots(@NotNull String totalSlots) {
		if (totalSlots.isBlank()) {
			return new Integer[0];
		}
		if (!NUMBER_LIST_PATTERN.matcher(totalSlots).matches()) {
			throw new IllegalUserActionException(Text.valueOf("Total slots per stages must be a comma separated list of numbers."));
		}
		String[] split = totalSlots.split(",");
		Integer[] result = new Integer[split.length];
		for (int i = 0; i < split.length; i ++) {
			int slot = Integer.parseInt(split[i].trim());
			if (slot <= 0) {
				throw new IllegalUserActionException(Text.valueOf("There should be at least one slot per stage."));
			}
			result[i] = slot;
		}
		return result;
	}

	@NotNull
	private Password mailPasswordOf(LNElement element, SecureAreaConfig secureAreaConfig) {
		if (XMLUtil.containsAttribute(element, "mailPassword")) {
			return Password.valueOf(XMLUtil.getString(element, "mailPassword"));
		} else {
			return secureAreaConfig.getActivationServerMailPassword();
		}
	}
	
	@Contract("null, _ -> false")
	private boolean isStillValid(@Nullable RollingUpdate rollingUpdate, @NotNull UTC now) {
		Transaction tx = Transaction.current();
		assert WriteTransaction.current() != null;
		if(rollingUpdate == null) {
			return false;
		}
		if(!programDescriptorExists(rollingUpdate.getProgramDescriptorFilename())) {
			Logger.info(UPDATE_SERVER_BUILD_LOG_CATEGORY, Text.valueOf("Remove rolling update of "
					+ rollingUpdate.getSwReleaseId() + " because it was retracted"));
			return false;
		}
		RollingUpdateStage currentStage = rollingUpdate.getCurrentStage();
		if(currentStage.isOpenAt(now)) {
			return true;
		}
		// Example with slots [100, 200, 300]: stage 2 gives 2 + 1 >= 3 and counts as last; if the
		// list was shortened below the current stage, the >= still treats that stage as last.
		boolean isLastStage = currentStage.getNumber() + 1 >= ((PersistentList<Integer>) readField(TOTAL_SLOTS_INDEX, tx)).size();
		
		if(isLastStage) {
			Logger.info(UPDATE_SERVER_BUILD_LOG_CATEGORY, Text.valueOf("Move update of " + rollingUpdate.getSwReleaseId() + " to non-rolling"));
			return false;
		}
		// Closing stage 0 starts stage 1 with get(1) = 200 slots and a fresh stage lifetime; the
		// log shows it one-based as "stage 2".
		int nextStageTotalSlots = ((PersistentList<Integer>) readField(TOTAL_SLOTS_INDEX, tx)).get(currentStage.getNumber() + 1);
		Logger.info(UPDATE_SERVER_BUILD_LOG_CATEGORY, Text.valueOf("Move update of " + rollingUpdate.getSwReleaseId()
				+ " to stage " + (currentStage.getNumber() + 2)));
		rollingUpdate.startNextStage((Time) readField(STAGE_LIFETIME_INDEX, tx), nextStageTotalSlots);
		return isStillValid(rollingUpdate, now);
	}
	
	private boolean programDescriptorExists(@NotNull String programDescriptorFilename) {
		// Answers false when no update root directory is configured, so every rolling update then
		// counts as retracted; an IOException is logged and also answers false.
		assert Transaction.containsTransaction();
		DirectoryPath updateServerRootDirPath = ServerConfig.getInstance().getDirectoriesConfig().getServerUpdateRootDirPath().orElse(null);
		if (updateServerRootDirPath == null) {
			return false;
		}
		DirectoryPath programDescriptorsDirPath = updateServerRootDirPath
			.directoryPathOf(ActivationServerConfig.PROGRAM_DESCRIPTORS_DIR_NAME);
		FilePath programDescriptorFilePath = programDescriptorsDirPath
			.filePathOf(programDescriptorFilename);
		try {
			return programDescriptorFilePath.exists();
		} catch(IOException e) {
			Logger.fatal(Text.valueOf("Failed to check existences of rolling program descriptor file: "
												  + programDescriptorFilePath), e);
			return false;
		}
	}

	@Override
	public Object _ln_getFieldValue(int _ln_index) {
		// Maps a slot index to its backing field for the persistence layer; each case must mirror
		// the matching *_INDEX constant used by readField.
		switch (_ln_index) {
			case 0: return legacySerialIds;
			case 1: return licenseDatabaseName;
			case 2: return provideOwnReleaseAsUpdate;
			case 3: return updateErrorMail;
			case 4: return numberOfNonRollingUpdatesToKeep;
			case 5: return rollingUpdateStageLifetime;
			case 6: return totalSlotsPerStage;
			case 7: return rollingUpdates;
			case 8: return rollingUpdateLastAdded;
			case 9: return rollingUpdateLastRemoved;
			case 10: return updateLastProgramDescriptorsCleanUp;
			default: throw new IllegalStateException("wrong index: " + _ln_index);
		}
	}

	@Override
	public void _ln_setFieldValue(int _ln_index, Object _ln_value) {
		// Stores a slot value; cases 2 and 4 unbox, so a null value there throws
		// NullPointerException.
		switch (_ln_index) {
			case 0: legacySerialIds = (PersistentSet<String>) _ln_value; break;
			case 1: licenseDatabaseName = (String) _ln_value; break;
			case 2: provideOwnReleaseAsUpdate = (Boolean) _ln_value; break;
			case 3: updateErrorMail = (String) _ln_value; break;
			case 4: numberOfNonRollingUpdatesToKeep = (Integer) _ln_value; break;
			case 5: rollingUpdateStageLifetime = (Time) _ln_value; break;
			case 6: totalSlotsPerStage = (PersistentList<Integer>) _ln_value; break;
			case 7: rollingUpdates = (PersistentMap<String,RollingUpdate>) _ln_value; break;
			case 8: rollingUpdateLastAdded = (UTC) _ln_value; break;
			case 9: rollingUpdateLastRemoved = (UTC) _ln_value; break;
			case 10: updateLastProgramDescriptorsCleanUp = (UTC) _ln_value; break;
			default: throw new IllegalStateException("wrong index: " + _ln_index);
					
		}
	}

	@Override
	public int _ln_getFieldCount() {
		// Eleven slots, indices 0 to 10, as covered by every switch here.
		return 11;
	}

	@Override
	public String _ln_getFieldName(int _ln_index) {
		// Persisted slot names; slot 1 is named "dbName" and slot 7 "swReleaseIdToRollingUpdate",
		// which differ from the Java field names.
		switch (_ln_index) {
			case 0: return "legacySerialsWithDrilldownModule";
			case 1: return "dbName";
			case 2: return "provideOwnReleaseAsUpdate";
			case 3: return "updateErrorMail";
			case 4: return "numberOfNonRollingUpdatesToKeep";
			case 5: return "rollingUpdateStageLifetime";
			case 6: return "rollingUpdateTotalSlotsPerStage";
			case 7: return "swReleaseIdToRollingUpdate";
			case 8: return "rollingUpdateLastAdded";
			case 9: return "rollingUpdateLastRemoved";
			case 10: return "updateLastProgramDescriptorsCleanUp";
			default: throw new IllegalStateException("wrong index: " + _ln_index);
		}
	}

	@Override
	public boolean _ln_isSwappedField(int _ln_index) {
		// No slot is swapped, so every field goes through readField and writeField.
		switch (_ln_index) {
			case 0: return false;
			case 1: return false;
			case 2: return false;
			case 3: return false;
			case 4: return false;
			case 5: return false;
			case 6: return false;
			case 7: return false;
			case 8: return false;
			case 9: return false;
			case 10: return false;
			default: throw new IllegalStateException("wrong index: " + _ln_index);
		}
	}

	private Object readField(int dataIndex, Transaction tx) {
		// Passes the index unchanged to the change manager of the given transaction; writeField
		// below stores through the same manager.
		return _ln_getChangeManager(tx).getFieldValue(this, dataIndex + 0, tx);
	}

	private void writeField(Object value, int dataIndex, Transaction tx) {
		_ln_getChangeManager(tx).setFieldValue(this, dataIndex + 0, value, tx);
	}

	private Object readSwapField(int dataIndex, Transaction tx) {
		return tx.readSwapData(this, dataIndex + super._ln_getFieldCount());
	}

	private void writeSwapField(Object value, int dataIndex, Transaction tx) {
		tx.writeSwapData(this, dataIndex + super._ln_getFieldCount(), (Data) value);
	}

	/**
	 * Persistence constructors that only hand the given element to the superclass, without seeding
	 * any of the defaults above.
	 */
	public ActivationServerConfig(LogConstructorElement _ln_element) { super(_ln_element); }

	public ActivationServerConfig(InstanceConstructorElement _ln_element) { super(_ln_element); }
}
