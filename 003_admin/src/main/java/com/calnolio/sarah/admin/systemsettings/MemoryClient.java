/*
 * Lists the four programs whose memory can be configured. For each program it bundles the model
 * key of its standard-mode flag, a display name, an input hint and the group of memory keys used
 * to read and write that program's values. The mode keys are the constants that
 * SystemSettingsDPSectionModel fills from isStandardMemory when loading, and the constant order
 * here is the order values() returns.
 */
package com.calnolio.sarah.admin.systemsettings;

import static com.calnolio.sarah.admin.systemsettings.SystemSettingsDPSectionModel.adminMemoryModeKey;
import static com.calnolio.sarah.admin.systemsettings.SystemSettingsDPSectionModel.atcMemoryModeKey;
import static com.calnolio.sarah.admin.systemsettings.SystemSettingsDPSectionModel.clientMemoryModeKey;
import static com.calnolio.sarah.admin.systemsettings.SystemSettingsDPSectionModel.serverMemoryModeKey;

import com.calnolio.sarah.shared.SarahKeys.DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys;

import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

enum MemoryClient {

	FINANCIAL_CLIENT(clientMemoryModeKey,
			UIName.DE("Corvix.Financial Client"),
			UIText.DE("Tragen Sie hier den Arbeitsspeicher in MB ein, den der Corvix.Financial Client maximal verwenden darf."),
			MemoryKeys.FINANCIAL_CLIENT),
	ADMINISTRATOR(adminMemoryModeKey,
			UIName.DE("Corvix.Server Administrator"),
			UIText.DE("Tragen Sie hier den Arbeitsspeicher in MB ein, den der Corvix.Server Administrator maximal verwenden darf."),
			MemoryKeys.ADMIN_CLIENT),
	OLAP_SERVER(serverMemoryModeKey,
			UIName.DE("Corvix.Financial OLAP Server"),
			UIText.DE("Tragen Sie hier den Arbeitsspeicher in MB ein, den der Corvix.Financial OLAP Server maximal verwenden darf."),
			MemoryKeys.SERVER),
	ATC_CLIENT(atcMemoryModeKey,
			UIName.DE("Corvix.AutoTaskClient"),
			UIText.DE("Tragen Sie hier den Arbeitsspeicher in MB ein, den der Corvix.AutoTaskClient maximal verwenden darf."),
			MemoryKeys.ATC);

	/**
	 * Name of the boolean model property that holds true when this program's min and max equal the
	 * server defaults and the max is not relative.
	 */
	private final String modeKey;
	/**
	 * Gives the min, max, relative-flag and default key names for this program inside the server's
	 * memory map.
	 */
	private final MemoryKeys memoryKeys;
	private final UIName displayName;
	private final UIText description;

	/**
	 * The parameter order differs from the field order because memoryKeys comes last. When editing
	 * a constant, check its trailing argument against this order.
	 */
	MemoryClient(String modeKey, @NotNull UIName displayName, UIText description, MemoryKeys memoryKeys) {
		this.modeKey = modeKey;
		this.memoryKeys = memoryKeys;
		this.displayName = displayName;
		this.description = description;
	}

	MemoryKeys getMemoryKeys() {
		return memoryKeys;
	}

	String getModeKey() {
		return modeKey;
	}

	@NotNull UIName getDisplayName() {
		return displayName;
	}

	UIText getDescription() {
		return description;
	}

}
