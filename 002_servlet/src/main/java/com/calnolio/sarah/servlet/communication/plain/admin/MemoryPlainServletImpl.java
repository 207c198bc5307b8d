/*
 * Backs an admin memory panel: it gathers the server's and each client type's heap settings, their
 * defaults and recommended limits into one key/value map, and writes edited values back.
 * executeUpdateMemory first diffs the submitted values against the stored server RAM settings,
 * then writes the client settings under write access on the system IMDB, then flags a server
 * memory change and writes the server settings, and finally records a system change event from the
 * diff. The custom JDK parameters are loaded and replaced as name/value maps. A licence-checked
 * database summary report can also be built. Exceptions raised inside lambdas are rethrown
 * unchanged through passThrough.
 */
package com.calnolio.sarah.servlet.communication.plain.admin;

import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.lisa.security.CipherResult;
import com.calnolio.lisa.security.LoginSecret;
import com.calnolio.lisa.util.development.DevelopmentServiceUtil;
import com.calnolio.program.JdkParameter;
import com.calnolio.program.RamSettings;
import com.calnolio.sarah.server.changeevent.SarahChangeEventKeys;
import com.calnolio.sarah.server.changeevent.SystemChangeEvent;
import com.calnolio.sarah.server.changeevent.SystemChangeEventInfo;
import com.calnolio.sarah.server.communication.framework.servlet.AbstractPlainServlet;
import com.calnolio.sarah.server.config.ConfigManager;
import com.calnolio.sarah.server.config.SystemDatabase;
import com.calnolio.sarah.server.config.SystemDatabaseRoot;
import com.calnolio.sarah.server.config.persistent.memory.ClientMemoryConfig;
import com.calnolio.sarah.server.config.persistent.memory.DefaultRAMSettings;
import com.calnolio.sarah.server.config.persistent.memory.MemoryUtil;
import com.calnolio.sarah.server.config.server.ServerConfig;
import com.calnolio.sarah.server.config.server.ServerConfigController;
import com.calnolio.sarah.server.license.LicenseController;
import com.calnolio.sarah.server.memory.info.SizeInformation;
import com.calnolio.sarah.server.misc.CustomJDKParameters;
import com.calnolio.sarah.server.session.SessionManager;
import com.calnolio.sarah.servlet.communication.imdb.servlet.LNDatabaseSummaryReportBuilder;
import com.calnolio.sarah.shared.SarahKeys.DPSectionParams;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.plain.admin.MemoryPlainServlet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_log.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * Every public method implements MemoryPlainServlet and turns IOExceptions from memory and
 * parameter storage into ServerAccessException.
 */
public class MemoryPlainServletImpl extends AbstractPlainServlet implements MemoryPlainServlet {

	/**
	 * Server RAM settings are read before entering the read-access lambda, so an IOException there
	 * surfaces as ServerAccessException before any map is built.
	 */
	@NotNull
	@Override
	public Map<String, Object> executeGetPanelData() throws ServerAccessException {
		// Load server ram settings
		RamSettings serverRamSettings = this.loadServerRamSettings();

		return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
			Map<String, Object> settings = new HashMap<>();
			try {
				// Default server ram settings
				settings.put(DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys.SERVER.DEFAULT_MIN_MEMORY_VALUE, DefaultRAMSettings.SERVER.DEFAULT_MIN_MEMORY);
				settings.put(DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys.SERVER.DEFAULT_MAX_MEMORY_VALUE, DefaultRAMSettings.SERVER.DEFAULT_MAX_MEMORY);
				settings.put(DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys.SERVER.DEFAULT_MAX_RELATIVE_MEMORY_VALUE, DefaultRAMSettings.SERVER.DEFAULT_MAX_RELATIVE_MEMORY);
				// Default server client ram settings
				settings.put(DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys.FINANCIAL_CLIENT.DEFAULT_MIN_MEMORY_VALUE, DefaultRAMSettings.FINANCIAL_CLIENT.DEFAULT_MIN_MEMORY);
				settings.put(DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys.FINANCIAL_CLIENT.DEFAULT_MAX_MEMORY_VALUE, DefaultRAMSettings.FINANCIAL_CLIENT.DEFAULT_MAX_MEMORY);
				settings.put(DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys.FINANCIAL_CLIENT.DEFAULT_MAX_RELATIVE_MEMORY_VALUE, DefaultRAMSettings.FINANCIAL_CLIENT.DEFAULT_MAX_RELATIVE_MEMORY);

				settings.put(DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys.ADMIN_CLIENT.DEFAULT_MIN_MEMORY_VALUE, DefaultRAMSettings.ADMIN_CLIENT.DEFAULT_MIN_MEMORY);
				settings.put(DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys.ADMIN_CLIENT.DEFAULT_MAX_MEMORY_VALUE, DefaultRAMSettings.ADMIN_CLIENT.DEFAULT_MAX_MEMORY);
				settings.put(DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys.ADMIN_CLIENT.DEFAULT_MAX_RELATIVE_MEMORY_VALUE, DefaultRAMSettings.ADMIN_CLIENT.DEFAULT_MAX_RELATIVE_MEMORY);

				settings.put(DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys.ATC.DEFAULT_MIN_MEMORY_VALUE, DefaultRAMSettings.ATC.DEFAULT_MIN_MEMORY);
				settings.put(DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys.ATC.DEFAULT_MAX_MEMORY_VALUE, DefaultRAMSettings.ATC.DEFAULT_MAX_MEMORY);
				settings.put(DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys.ATC.DEFAULT_MAX_RELATIVE_MEMORY_VALUE, DefaultRAMSettings.ATC.DEFAULT_MAX_RELATIVE_MEMORY);

				settings.put("keyServerMemoryChanged", ServerConfig.getInstance().hasServerMemoryChanged());

				// A positive relative max decides the mode: with maxHeapSizeRel 60 the panel gets
				// MAX_MEMORY 60 and the flag true; with maxHeapSizeRel 0 it gets the absolute
				// maxHeapSize and false.
				boolean relativeMemoryVersion = serverRamSettings.maxHeapSizeRel > 0;

				// Server ram settings
				settings.put(DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys.SERVER.MIN_MEMORY, serverRamSettings.minHeapSize);
				settings.put(DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys.SERVER.MAX_MEMORY, relativeMemoryVersion ? serverRamSettings.maxHeapSizeRel : serverRamSettings.maxHeapSize);
				settings.put(DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys.SERVER.MAX_MEMORY_IS_RELATIVE, relativeMemoryVersion);
				settings.put(DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys.SERVER.RECOMMENDED_MAX_MEMORY, getRecommendedMaxMemory());
				settings.put(DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys.SERVER.RECOMMENDED_RELATIVE_MAX_MEMORY, getRecommendedRelativeMaxMemory());
				settings.put(DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys.SERVER.AVAILABLE_MAX_MEMORY, MemoryUtil.MAXIMUM_ABSOLUTE_SERVER_MEMORY_MB.getPhysicalMaxRamInMB());

				ConfigManager configMngr = SystemDatabaseRoot.current().getConfigManager();
				// IMDB memory filter settings
				settings.put("imdbFilterViewType", configMngr.getPersistentServerConfig().getImdbMemoryFilterType());
				settings.put("imdbShowDayTimeHighOnly", configMngr.getPersistentServerConfig().isShowDayTimeHighOnly());

				// User client settings
				ClientMemoryConfig clientMemory = configMngr.getClientMemoryConfig();
				// Client ram settings
				// -> Financial client
				settings.put(DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys.FINANCIAL_CLIENT.MIN_MEMORY, clientMemory.getLnfcMinMemoryInMB());
				settings.put(DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys.FINANCIAL_CLIENT.MAX_MEMORY, clientMemory.getLnfcMaxMemory());
				settings.put(DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys.FINANCIAL_CLIENT.MAX_MEMORY_IS_RELATIVE, clientMemory.isLNFCMaxMemoryRelative());
				// Financial and admin clients get Integer.MAX_VALUE as recommended and available
				// maximum, while the ATC entries below reuse the server's host-derived limits.
				settings.put(DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys.FINANCIAL_CLIENT.RECOMMENDED_MAX_MEMORY, Integer.MAX_VALUE);
				settings.put(DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys.FINANCIAL_CLIENT.RECOMMENDED_RELATIVE_MAX_MEMORY, Integer.MAX_VALUE);
				settings.put(DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys.FINANCIAL_CLIENT.AVAILABLE_MAX_MEMORY, Integer.MAX_VALUE);

				// -> Admin client
				settings.put(DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys.ADMIN_CLIENT.MIN_MEMORY, clientMemory.getLnsaMinMemoryInMB());
				settings.put(DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys.ADMIN_CLIENT.MAX_MEMORY, clientMemory.getLnsaMaxMemory());
				settings.put(DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys.ADMIN_CLIENT.MAX_MEMORY_IS_RELATIVE, clientMemory.isLNSAMaxMemoryRelative());
				settings.put(DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys.ADMIN_CLIENT.RECOMMENDED_MAX_MEMORY, Integer.MAX_VALUE);
				settings.put(DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys.ADMIN_CLIENT.RECOMMENDED_RELATIVE_MAX_MEMORY, Integer.MAX_VALUE);
				settings.put(DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys.ADMIN_CLIENT.AVAILABLE_MAX_MEMORY, Integer.MAX_VALUE);

				// -> Atc client
				settings.put(DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys.ATC.MIN_MEMORY, clientMemory.getAtcMinMemoryInMB());
				settings.put(DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys.ATC.MAX_MEMORY, clientMemory.getAtcMaxMemory());
				settings.put(DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys.ATC.MAX_MEMORY_IS_RELATIVE, clientMemory.isATCMaxMemoryRelative());
				settings.put(DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys.ATC.RECOMMENDED_MAX_MEMORY, getRecommendedMaxMemory());
				settings.put(DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys.ATC.RECOMMENDED_RELATIVE_MAX_MEMORY, getRecommendedRelativeMaxMemory());
				settings.put(DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys.ATC.AVAILABLE_MAX_MEMORY, MemoryUtil.MAXIMUM_ABSOLUTE_SERVER_MEMORY_MB.getPhysicalMaxRamInMB());
			} catch (IllegalUserActionException e) {
				// Rethrows the exception unchanged instead of wrapping it, so it leaves the lambda
				// with its original type.
				throw passThrough(e);
			}
			// The map is handed back as the result of the read-access call, so the caller receives
			// it directly.
			return settings;
		});
	}

	/**
	 * Order matters: the diff must be taken before anything is written, and the change event is
	 * only created after both client and server settings were applied without an exception.
	 */
	@Override
	public void executeUpdateMemory(@NotNull Map<String, Object> memoryData) throws ServerAccessException {
		try {
			// Collect the changes compared to the current server ram settings
			ServerConfigController controller = new ServerConfigController(memoryData, SessionManager.currentSession().getSessionUser().getObjectID());
			// Compares the submitted values with the server RAM settings still on disk, so the
			// list reflects the changes this call is about to make.
			List<SystemChangeEventInfo> cEvtInfos = new ArrayList<>(controller.getDifferencesComparedTo(MemoryUtil.getServerRAMSettings()));
			// Client values are written before the server values, so a later validation failure in
			// the server settings leaves the client settings already changed.
			this.applyClientMemoryConfig(memoryData);
			this.applyMemoryChanges(memoryData, cEvtInfos);
			// Create system change event
			SystemChangeEvent.create(cEvtInfos);
		} catch (IOException ioe) {
			// Covers both reading the current server settings and writing the new ones.
			throw new ServerAccessException(ioe);
		}
	}

	@Override
	public void executeUpdateServerParamsFile(@NotNull Map<String, String> parameters) throws ServerAccessException {
		// Each map entry becomes one parameter, in the map's iteration order.
		List<JdkParameter> jdkParameterList = parameters.entrySet().stream()
				.map(entry -> JdkParameter.of(entry.getKey(), entry.getValue()))
				.collect(Collectors.toList());
		try {
			CustomJDKParameters.setCustomJDKParameters(jdkParameterList);
		} catch (IOException ioe) {
			throw new ServerAccessException(ioe);
		}
	}

	@NotNull
	@Override
	public Map<String, String> executeLoadServerParams() {
		// If two parameters share a name, the later one wins, and the LinkedHashMap keeps the
		// stored order; a parameter with a null value makes requireNonNull throw a
		// NullPointerException.
		return CustomJDKParameters.getCustomJDKParameters().stream()
				.collect(Collectors.toMap(
						p -> p.name,
						p -> Objects.requireNonNull(p.value),
						(p1, p2) -> p2,
						LinkedHashMap::new
				));
	}

	/**
	 * Outside a development environment the licence must report isAdam, otherwise an
	 * IllegalUserActionException is thrown; the report is then built for the selected cubes.
	 */
	@Override
	public void executeCreateDatabaseSummary(final List<String> selectedCubes, CipherResult ui) throws ServerAccessException {
		try {

			if(!DevelopmentServiceUtil.isDevelopmentEnvironment()){

				// Check if the feature is licensed
				final boolean isAdam;
				try {
					isAdam = LicenseController.getInstance().getLicense().isAdam();
				} catch (RuntimeException e) {
					// A failure of the license lookup is rethrown unchanged and does not become a
					// ServerAccessException.
					throw passThrough(e);
				}
				if (!isAdam) {
					// Caught by the outer catch below and rethrown there unchanged, so the caller
					// sees IllegalUserActionException and not ServerAccessException.
					throw new IllegalUserActionException((Data) Text.safeValueOf("Function not licensed!"));
				}

			}

			// The CipherResult is cast to LoginSecret; any other implementation makes the cast
			// throw ClassCastException, which the outer catch also rethrows unchanged.
			LNDatabaseSummaryReportBuilder reportBuilder = new LNDatabaseSummaryReportBuilder(selectedCubes, (LoginSecret) ui);

			SizeInformation sizeInfo;
			try {
				// A failure while building is wrapped as ServerAccessException, which the outer
				// catch then passes on as it is.
				sizeInfo = reportBuilder.build();
				// Collected data errors are only logged at fatal level; the method still returns
				// normally.
				if (!sizeInfo.isErrorMapEmpty()) {
					Logger.fatal((Data) sizeInfo.getDataErrorMap());
				}
			} catch (Exception e) {
				throw new ServerAccessException(e);
			}

		} catch (Exception e) {
			throw passThrough(e);
		}
	}

	/**
	 * This method applies the user client configuration to the server.
	 *
	 * @param configValues - the launch configuration values.
	 */
	private void applyClientMemoryConfig(@NotNull Map<String, Object> configValues) {
		// Runs inside write access on the system IMDB; each value is cast straight from the map,
		// so a value of another type throws ClassCastException, and a missing key passes null to
		// the setter.
		SystemDatabase.ensureWriteAccessOnSystemIMDB(() -> {
			ConfigManager configMngr = SystemDatabaseRoot.current().getConfigManager();
			ClientMemoryConfig clientConfig = configMngr.getClientMemoryConfig();

			// Update user client config
			clientConfig.setLNFCValues(
					(Integer) configValues.get(DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys.FINANCIAL_CLIENT.MIN_MEMORY),
					(Integer) configValues.get(DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys.FINANCIAL_CLIENT.MAX_MEMORY),
					(Boolean) configValues.get(DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys.FINANCIAL_CLIENT.MAX_MEMORY_IS_RELATIVE)
			);
			clientConfig.setLNSAValues(
					(Integer) configValues.get(DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys.ADMIN_CLIENT.MIN_MEMORY),
					(Integer) configValues.get(DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys.ADMIN_CLIENT.MAX_MEMORY),
					(Boolean) configValues.get(DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys.ADMIN_CLIENT.MAX_MEMORY_IS_RELATIVE)
			);
			clientConfig.setATCValues(
					(Integer) configValues.get(DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys.ATC.MIN_MEMORY),
					(Integer) configValues.get(DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys.ATC.MAX_MEMORY),
					(Boolean) configValues.get(DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys.ATC.MAX_MEMORY_IS_RELATIVE)
			);
		});
	}

	/**
	 * Calls the server by updating the ram settings.
	 *
	 * @param configValues - the launch configuration values.
	 */
	private void applyMemoryChanges(@NotNull Map<String, Object> configValues, List<SystemChangeEventInfo> cEvtInfos) throws IOException {
		// If any change event edits the server min or max memory, the server-memory-changed flag,
		// shown on the panel as keyServerMemoryChanged, is set to true; this code never sets it
		// back to false. The flag is set before the server values are validated, so it stays set
		// even if that validation then throws. A missing server min, max or relative value makes
		// the unboxing in the call below throw NullPointerException.
		cEvtInfos.stream().filter(info -> {
			try {
				return info.getActionID() == SarahChangeEventKeys.ActionID.EDIT_SERVER_MAX_MEMORY ||
						info.getActionID() == SarahChangeEventKeys.ActionID.EDIT_SERVER_MIN_MEMORY;
			} catch (IllegalUserActionException e) {
				// Lets the checked exception escape the filter predicate unchanged.
				throw passThrough(e);
			}
		}).findAny().ifPresent(i -> ServerConfig.getInstance().setHasServerMemoryChanged(true));

		// Update server ram settings
		this.applyServerRamSettings(
				(Integer) configValues.get(DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys.SERVER.MIN_MEMORY),
				(Integer) configValues.get(DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys.SERVER.MAX_MEMORY),
				(boolean) configValues.get(DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys.SERVER.MAX_MEMORY_IS_RELATIVE)
		);
	}

	/**
	 * Loads the server ram settings.
	 */
	private RamSettings loadServerRamSettings() throws ServerAccessException {
		try {
			// Wraps an IOException from reading the stored settings as ServerAccessException.
			return MemoryUtil.getServerRAMSettings();
		} catch (IOException ioe) {
			throw new ServerAccessException(ioe);
		}
	}

	/**
	 * Calls the server by updating the ram settings.
	 *
	 * @param minMem - the mimimum memory in mb.
	 * @param maxMem - the maximum memory in mb or a relative value.
	 * @param isRel  - set to <tt>true</tt> if the maximum memory is a relative value.
	 */
	private static void applyServerRamSettings(int minMem, int maxMem, boolean isRel) throws IOException {
		// The machine memory computed by the validation is handed on unchanged to the write below.
		int necessaryMachineMemory = MemoryUtil.validateServerMemoryValues(minMem, maxMem, isRel, UIText.DE("Acme Cube Engine"));
		// In relative mode the absolute max is set to the minimum and the relative slot holds
		// maxMem: min 1024, max 60, relative gives (1024, 1024, 60); absolute with max 4096 gives
		// (1024, 4096, 0). A relative value of 0 would therefore read back as absolute mode.
		MemoryUtil.setServerRAMSettings(
				RamSettings.of(
						minMem,
						isRel ? minMem : maxMem,
						isRel ? maxMem : 0
				),
				necessaryMachineMemory
		);
	}

	/**
	 * Returns the recommended max heap size depending on the physical ram of the host system for
	 * application server.
	 *
	 * @return the maximum heap size for an application server.
	 */
	private static int getRecommendedMaxMemory() {
		// Subtracts 1024 MB from the physical RAM, divides by 1.12 and truncates: 9216 MB gives
		// 8192 / 1.12 = 7314.28, so 7314; physical RAM below 1024 MB yields a negative value.
		return (int) ((MemoryUtil.MAXIMUM_ABSOLUTE_SERVER_MEMORY_MB.getPhysicalMaxRamInMB() - 1024) / 1.12f);
	}

	/**
	 * Returns the recommended max relative heap size depending on the physical ram of the host system for
	 * application server.
	 *
	 * @return the relative maximum heap size for an application server.
	 */
	private static int getRecommendedRelativeMaxMemory() {
		// Taken as a double so the division below is not integer division.
		double physicalMaxRam = MemoryUtil.MAXIMUM_ABSOLUTE_SERVER_MEMORY_MB.getPhysicalMaxRamInMB();
		// Expresses the absolute recommendation as a percentage of physical RAM, truncated: 7314 /
		// 9216 * 100 = 79.36, so 79.
		return (int) ((double) getRecommendedMaxMemory() / physicalMaxRam * 100d);
	}

	/**
	 * Rethrows the given exception unchanged, also where it is checked but not declared.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException passThrough(Throwable thrown) throws T {
		// Because the cast to T is unchecked, the original throwable is thrown as it is; the
		// RuntimeException return type lets callers write throw passThrough(e) where the compiler
		// needs a throw, although the method never actually returns.
		throw (T) thrown;
	}
}
