/*
 * Holds the system settings page's values as keyed properties. loadData fills them from the server
 * in five steps: memory through a servlet, and the rest through the access bridge's virtual
 * socket. doCommitChanges writes them back in five steps. Each load and save method uses the same
 * key strings, so any property read on save must have been set on load. Memory limits become
 * unit-carrying numbers on load and go back to ints on save.
 */
package com.calnolio.sarah.admin.systemsettings;

import com.calnolio.lisa.applicationframe.section.detailpanel.AbstractDPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.LoadDataException;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.util.UnitNumber;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.SarahKeys.DPSectionParams.ServerMemoryConfigDPSection;
import com.calnolio.sarah.shared.SarahKeys.DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.plain.admin.MemoryPlainServlet;
import com.calnolio.sarah.shared.log.model.logback.setting.LogConfiguration;
import com.calnolio.sarah.shared.log.model.logback.setting.LogLevel;
import com.calnolio.sarah.shared.misc.EmailNotificationType;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import ln.base_data.Data;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.num.Int32;
import ln.base_data.text.TextBlock;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;

public class SystemSettingsDPSectionModel extends AbstractDPSectionModel {
	/**
	 * These four keys hold booleans computed by isStandardMemory on load and are read through
	 * MemoryClient. saveMemorySettings does not send them back.
	 */
	static final String clientMemoryModeKey = "useStandardClientMemoryMode";
	static final String adminMemoryModeKey = "useStandardAdminMemoryMode";
	static final String serverMemoryModeKey = "useStandardServerMemoryMode";
	static final String atcMemoryModeKey = "useStandardATCMemoryMode";
	/**
	 * formatMemoryValue picks between the two units. Percent is used only for a max value whose
	 * relative flag is true.
	 */
	private static final UIText memoryUnit = UIText.DE("MB");
	private static final UIText percentUnit = UIText.GLOBAL("%");

	@Override
	public void activate() {
	}

	@Override
	public void deactivate() {
	}

	@Override
	protected void doAbortChanges() {
	}

	/**
	 * The && chain runs the saves in this order and stops at the first false. If the user declines
	 * the memory recommendation, nothing is saved. When a later step fails, the earlier steps have
	 * already been sent to the server and stay in place.
	 */
	@Override
	protected boolean doCommitChanges() {
		return saveMemorySettings() && saveRqlSettings() && saveLoggingConfig() && saveHealthCheckSetting() && saveEmailNotificationSettings();
	}

	/**
	 * Memory loads first. Only that step declares LoadDataException, and if it throws, the later
	 * loads do not run.
	 */
	@Override
	public void loadData() throws LoadDataException {
		loadMemorySettings();
		loadSystemSettings();
		loadLoggingConfig();
		loadHealthCheckSetting();
		loadEmailNotificationSettings();
	}

	@Override
	public void lockPanelData() {
	}

	private void loadMemorySettings() throws LoadDataException {
		try {
			MemoryPlainServlet servlet = ServletAccess.get(MemoryPlainServlet.class);
			Map<String, Object> serverMemory = servlet.executeGetPanelData();

			// Every entry from the servlet becomes a property, including default and recommended
			// values that confirmMemoryRecommendation reads later. Only min and max values are
			// changed on the way.
			for (Map.Entry<String, Object> entry : serverMemory.entrySet()) {
				String key = entry.getKey();
				Object value = entry.getValue();
				value = formatMemoryValue(key, value, serverMemory);
				set(key, value);
			}

			set(clientMemoryModeKey, isStandardMemory(serverMemory, ServerMemoryConfigDPSection.MemoryKeys.FINANCIAL_CLIENT));
			set(adminMemoryModeKey, isStandardMemory(serverMemory, ServerMemoryConfigDPSection.MemoryKeys.ADMIN_CLIENT));

			set(serverMemoryModeKey, isStandardMemory(serverMemory, ServerMemoryConfigDPSection.MemoryKeys.SERVER));
			set(atcMemoryModeKey, isStandardMemory(serverMemory, ServerMemoryConfigDPSection.MemoryKeys.ATC));

		} catch (ServerAccessException e) {
			// Shows the error first and then rethrows, so the caller sees a failed load rather
			// than a half-filled model.
			ServerAccessUIUtil.showErrorMessage(context, e);
			throw new LoadDataException(e);
		}
	}

	/**
	 * Copies eight named entries. A name the server map lacks is stored as null. saveRqlSettings
	 * sends back only six of them, leaving out the two default limits.
	 */
	private void loadSystemSettings() {
		SarahAccessBridge accessBridge = getAccessBridge();

		@SuppressWarnings("unchecked")
		Map<String, Object> generalConfig =
				(Map<String, Object>) accessBridge.getVirtualSocket().getServerInfo("systemSettings");

		set("maxLoginCountLimit", generalConfig.get("maxLoginCountLimit"));
		set("useDefaultMaxCountLimit", generalConfig.get("useDefaultMaxCountLimit"));
		set("rqlReadLimit", generalConfig.get("rqlReadLimit"));
		set("rqlWriteLimit", generalConfig.get("rqlWriteLimit"));
		set("rqlDefaultReadLimit", generalConfig.get("rqlDefaultReadLimit"));
		set("rqlDefaultWriteLimit", generalConfig.get("rqlDefaultWriteLimit"));
		set("rqlUseDefaultReadLimit", generalConfig.get("rqlUseDefaultReadLimit"));
		set("rqlUseDefaultWriteLimit", generalConfig.get("rqlUseDefaultWriteLimit"));
	}

	/**
	 * The retained-file count is wrapped in Int32 because saveLoggingConfig casts the property
	 * back to Int32.
	 */
	private void loadLoggingConfig() {
		SarahAccessBridge accessBridge = getAccessBridge();
		LogConfiguration logConf = (LogConfiguration) accessBridge.getVirtualSocket().getServerInfo("LoggingConfig");

		set("logLevel", logConf.getLogLevel());
		set("retainedLogFiles", Int32.valueOf(logConf.getRetainedStageLogFiles()));
	}

	private void loadHealthCheckSetting() {
		SarahAccessBridge accessBridge = getAccessBridge();

		set("enableHealthCheckPlugin", accessBridge.getVirtualSocket().isHealthCheckConfigurable());
	}

	/**
	 * Copies each server entry under its own key. buildEmailNotificationConfig later unboxes the
	 * activated flags with a boolean cast, so the server must supply every key it reads, or
	 * unboxing null throws NullPointerException.
	 */
	private void loadEmailNotificationSettings() {
		SarahAccessBridge accessBridge = getAccessBridge();
		@SuppressWarnings("unchecked")
		var notificationMap = (Map<String, Object>) accessBridge.getVirtualSocket().getServerInfo("EmailNotificationConfig");
		for (Map.Entry<String, Object> entry : notificationMap.entrySet()) {
			set(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * SarahAccessBridge.getInstance runs inside AccessController.doPrivileged. Every load and save
	 * step gets the bridge through here.
	 */
	private static SarahAccessBridge getAccessBridge() {
		return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
	}

	/**
	 * True only when all three checks hold. Example: max 4096 with default 4096, min 512 with
	 * default 512, and relative false gives true; the same values with relative true give false.
	 * The comparison goes through intValue, so Integer and Long values with the same number
	 * compare equal. A missing entry fails on unboxing.
	 */
	private static boolean isStandardMemory(Map<String, Object> serverMemory, ServerMemoryConfigDPSection.MemoryKeys memoryKeys) {
		return ((Number) serverMemory.get(memoryKeys.MAX_MEMORY)).intValue() == ((Number) serverMemory.get(memoryKeys.DEFAULT_MAX_MEMORY_VALUE)).intValue()
				&& ((Number) serverMemory.get(memoryKeys.MIN_MEMORY)).intValue() == ((Number) serverMemory.get(memoryKeys.DEFAULT_MIN_MEMORY_VALUE)).intValue()
				&& !((boolean) serverMemory.get(memoryKeys.MAX_MEMORY_IS_RELATIVE));
	}

	private boolean saveRqlSettings() {
		try {
			Map<String, Object> generalConfig = new HashMap<>();
			generalConfig.put("maxLoginCountLimit", get("maxLoginCountLimit"));
			generalConfig.put("useDefaultMaxCountLimit", get("useDefaultMaxCountLimit"));
			generalConfig.put("rqlReadLimit", get("rqlReadLimit"));
			generalConfig.put("rqlWriteLimit", get("rqlWriteLimit"));
			generalConfig.put("rqlUseDefaultReadLimit", get("rqlUseDefaultReadLimit"));
			generalConfig.put("rqlUseDefaultWriteLimit", get("rqlUseDefaultWriteLimit"));

			SarahAccessBridge accessBridge = getAccessBridge();
			accessBridge.getVirtualSocket().setServerInfo("systemSettings", generalConfig);

			return true;
		} catch (ServerAccessException e) {
			// The dialog title names the RQL interface, even though the max login count is sent in
			// the same call.
			LNOptionPane.showErrorMessage(getContext().getXWindow(), UIText.DE("RQL-Schnittstelle"), LNException.getMessageDataFrom(e));
			return false;
		}
	}

	@SneakyThrows
	private boolean saveMemorySettings() {
		try {
			// A declined recommendation returns false, which stops the whole commit chain in
			// doCommitChanges.
			if (!confirmMemoryRecommendation()) {
				return false;
			}
		} catch (ServerAccessException e) {
			throw unwrapException(e);
		}
		// Builds twelve entries, one min, one max and one relative flag for each of the four key
		// groups. Min and max are turned back into plain ints. For a relative max, that int is a
		// percentage.
		Map<String, Object> memoryMap = new HashMap<>();
		memoryMap.put(
				ServerMemoryConfigDPSection.MemoryKeys.SERVER.MIN_MEMORY,
				((FormattedNumber) get(ServerMemoryConfigDPSection.MemoryKeys.SERVER.MIN_MEMORY)).intValue());
		memoryMap.put(
				ServerMemoryConfigDPSection.MemoryKeys.SERVER.MAX_MEMORY,
				((FormattedNumber) get(ServerMemoryConfigDPSection.MemoryKeys.SERVER.MAX_MEMORY)).intValue());
		memoryMap.put(
				ServerMemoryConfigDPSection.MemoryKeys.SERVER.MAX_MEMORY_IS_RELATIVE,
				get(ServerMemoryConfigDPSection.MemoryKeys.SERVER.MAX_MEMORY_IS_RELATIVE));

		memoryMap.put(
				ServerMemoryConfigDPSection.MemoryKeys.FINANCIAL_CLIENT.MIN_MEMORY,
				((FormattedNumber) get(ServerMemoryConfigDPSection.MemoryKeys.FINANCIAL_CLIENT.MIN_MEMORY)).intValue());
		memoryMap.put(
				ServerMemoryConfigDPSection.MemoryKeys.FINANCIAL_CLIENT.MAX_MEMORY,
				((FormattedNumber) get(ServerMemoryConfigDPSection.MemoryKeys.FINANCIAL_CLIENT.MAX_MEMORY)).intValue());
		memoryMap.put(
				ServerMemoryConfigDPSection.MemoryKeys.FINANCIAL_CLIENT.MAX_MEMORY_IS_RELATIVE,
				get(ServerMemoryConfigDPSection.MemoryKeys.FINANCIAL_CLIENT.MAX_MEMORY_IS_RELATIVE));

		memoryMap.put(
				ServerMemoryConfigDPSection.MemoryKeys.ADMIN_CLIENT.MIN_MEMORY,
				((FormattedNumber) get(ServerMemoryConfigDPSection.MemoryKeys.ADMIN_CLIENT.MIN_MEMORY)).intValue());
		memoryMap.put(
				ServerMemoryConfigDPSection.MemoryKeys.ADMIN_CLIENT.MAX_MEMORY,
				((FormattedNumber) get(ServerMemoryConfigDPSection.MemoryKeys.ADMIN_CLIENT.MAX_MEMORY)).intValue());
		memoryMap.put(
				ServerMemoryConfigDPSection.MemoryKeys.ADMIN_CLIENT.MAX_MEMORY_IS_RELATIVE,
				get(ServerMemoryConfigDPSection.MemoryKeys.ADMIN_CLIENT.MAX_MEMORY_IS_RELATIVE));

		memoryMap.put(
				ServerMemoryConfigDPSection.MemoryKeys.ATC.MIN_MEMORY,
				((FormattedNumber) get(ServerMemoryConfigDPSection.MemoryKeys.ATC.MIN_MEMORY)).intValue());
		memoryMap.put(
				ServerMemoryConfigDPSection.MemoryKeys.ATC.MAX_MEMORY,
				((FormattedNumber) get(ServerMemoryConfigDPSection.MemoryKeys.ATC.MAX_MEMORY)).intValue());
		memoryMap.put(
				ServerMemoryConfigDPSection.MemoryKeys.ATC.MAX_MEMORY_IS_RELATIVE,
				get(ServerMemoryConfigDPSection.MemoryKeys.ATC.MAX_MEMORY_IS_RELATIVE));

		MemoryPlainServlet servlet;
		try {
			servlet = ServletAccess.get(MemoryPlainServlet.class);
			servlet.executeUpdateMemory(memoryMap);
		} catch (ServerAccessException e) {
			// A failed update shows the server message and returns false, so the RQL, logging,
			// health check and e-mail saves are skipped.
			LNOptionPane.showErrorMessage(getContext().getUiContainer(), UIText.DE("Fehler"), TextBlock.safeValueOf(e.getMessage()));
			return false;
		}

		return true;
	}

	/**
	 * Checks only the server's max. A relative max is compared with the relative recommendation,
	 * otherwise with the physical one. Example: relative, chosen 80 and recommended 70 means it
	 * exceeds, so the dialog's answer is returned; 70 or less returns true without asking. The
	 * recommended values were stored unformatted by loadMemorySettings, so they are read with an
	 * Integer cast.
	 */
	private boolean confirmMemoryRecommendation() throws ServerAccessException {
		boolean isRelative = (Boolean) get(ServerMemoryConfigDPSection.MemoryKeys.SERVER.MAX_MEMORY_IS_RELATIVE);
		int chosenValue = ((UnitNumber) get(ServerMemoryConfigDPSection.MemoryKeys.SERVER.MAX_MEMORY)).intValue();
		int maxPhysicalMemory = (Integer) get(ServerMemoryConfigDPSection.MemoryKeys.SERVER.RECOMMENDED_MAX_MEMORY);
		int maxRelativeMemory = (Integer) get(ServerMemoryConfigDPSection.MemoryKeys.SERVER.RECOMMENDED_RELATIVE_MAX_MEMORY);
		boolean exceedsMemoryLimit = false;
		if (isRelative) {
			exceedsMemoryLimit = chosenValue > maxRelativeMemory;
		} else {
			exceedsMemoryLimit = chosenValue > maxPhysicalMemory;
		}
		if (exceedsMemoryLimit) {
			return RecommendationDialog.create(this).show();
		} else {
			return true;
		}
	}

	/**
	 * A ServerAccessException shows its message. Any other exception, such as a failed cast of the
	 * stored properties, opens the exception dialog. Either way the method returns false.
	 */
	private boolean saveLoggingConfig() {
		try {
			LogLevel logLevel = (LogLevel) get("logLevel");
			Int32 retainedLogFiles = (Int32) get("retainedLogFiles");
			LogConfiguration logConf = new LogConfiguration(logLevel, retainedLogFiles.intValue());

			getAccessBridge().getVirtualSocket().setServerInfo("LoggingConfig", logConf);
		} catch (ServerAccessException e) {
			LNOptionPane.showErrorMessage(getContext().getUiContainer(), UIText.DE("Fehler"), TextBlock.safeValueOf(e.getMessage()));
			return false;
		} catch (Exception e) {
			LNExceptionDialogCreator.newDialog(getContext()).withOwner(getContext().getXWindow()).withThrowable(e).show();
			return false;
		}

		return true;
	}

	private boolean saveHealthCheckSetting() {
		try {
			// The health check status is sent only when the property exists; otherwise this step
			// counts as successful without any server call.
			if (hasProperty("enableHealthCheckPlugin")) {
				boolean status = (boolean) get("enableHealthCheckPlugin");
				getAccessBridge().getVirtualSocket().setHealthCheckStatus(status);
			}
		} catch (Exception e) {
			LNExceptionDialogCreator.newDialog(getContext()).withOwner(getContext().getXWindow()).withThrowable(e).show();
			return false;
		}

		return true;
	}

	/**
	 * Builds the map from every EmailNotificationType, so a type missing from the loaded
	 * properties breaks the save.
	 */
	private boolean saveEmailNotificationSettings() {
		Map<String, Object> notifications = new HashMap<>();
		for (EmailNotificationType type : EmailNotificationType.values()) {
			notifications.putAll(buildEmailNotificationConfig(type));
		}
		try {
			getAccessBridge().getVirtualSocket().setServerInfo("EmailNotificationConfig", notifications);
		} catch (ServerAccessException e) {
			LNOptionPane.showErrorMessage(getContext().getXWindow(), UIText.DE("Fehler"), LNException.getMessageDataFrom(e));
			return false;
		}

		return true;
	}

	/**
	 * Saves a notification as active only when it is switched on, has non-blank recipients and,
	 * for the revision stack, at least one threshold. Anything else is saved as off with empty
	 * recipients; for the revision stack it also gets empty thresholds and the reset flag set to
	 * true. Example: switched on with recipients made of spaces saves false and "". The
	 * short-circuit skips isBlank when the flag is false.
	 */
	private @NotNull Map<String, Object> buildEmailNotificationConfig(@NotNull EmailNotificationType type) {
		var notificationActivated = (boolean) get(type.notificationActivatedKey());
		var recipients = (String) get(type.recipientsKey());
		if (type == EmailNotificationType.REVISION_STACK) {
			@SuppressWarnings("unchecked")
			var thresholds = (List<String>) get(type.thresholdsKey());
			var resetNotificationActivated = (boolean) get(type.resetNotificationActivatedKey());
			if (notificationActivated && !recipients.isBlank() && !thresholds.isEmpty()) {
				return Map.of(
						type.notificationActivatedKey(), true,
						type.recipientsKey(), recipients,
						type.thresholdsKey(), thresholds,
						type.resetNotificationActivatedKey(), resetNotificationActivated);
			} else {
				return Map.of(
						type.notificationActivatedKey(), false,
						type.recipientsKey(), "",
						type.thresholdsKey(), new ArrayList<String>(),
						type.resetNotificationActivatedKey(), true);
			}
		} else {
			if (notificationActivated && !recipients.isBlank()) {
				return Map.of(
						type.notificationActivatedKey(), true,
						type.recipientsKey(), recipients);
			} else {
				return Map.of(
						type.notificationActivatedKey(), false,
						type.recipientsKey(), "");
			}
		}
	}

	/**
	 * The first loop chooses the unit: percent when the key is some group's max and that group's
	 * relative flag reads as "true", otherwise MB. A missing flag becomes "null", which parses as
	 * false. The second loop wraps any group's min or max as a UnitNumber with that unit. Any
	 * other key comes back unchanged. Example: max 75 with relative true becomes 75 with the %
	 * unit, and min 512 becomes 512 with MB.
	 */
	private Object formatMemoryValue(String key, Object value, Map<String, Object> serverMemory) {
		// Max memory is displayed in percent when it is configured as relative
		Data unit = memoryUnit;
		for (MemoryKeys memoryKeys : MemoryKeys.values()) {
			if (key.equals(memoryKeys.MAX_MEMORY)) {
				boolean isRelative = Boolean.parseBoolean(String.valueOf(serverMemory.get(memoryKeys.MAX_MEMORY_IS_RELATIVE)));
				unit = isRelative ? percentUnit : unit;
				break;
			}
		}
		for (MemoryKeys memoryKeys : MemoryKeys.values()) {
			if (key.equals(memoryKeys.MAX_MEMORY) || key.equals(memoryKeys.MIN_MEMORY)) {
				// requireNonNull makes a null min or max fail here with NullPointerException
				// instead of further on.
				return new UnitNumber(Objects.requireNonNull(((Number) value)).longValue(), 0, true, DisplayDataFormatContextManager.toDisplayString(unit));
			}
		}
		return value;
	}

	private static Exception unwrapException(Exception e) {
		return e;
	}

}
