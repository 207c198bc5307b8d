package com.calnolio.sarah.shared.container;

import com.calnolio.app_base.context_provider.AppVersion;
import com.calnolio.base.collection.list.IByteList;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base for assistant data: a configuration key, an app version and raw configuration bytes that
 * may be absent.
 */
public abstract class AbstractAssistantContainer implements Serializable {

	private final int configurationKey;
	private final AppVersion version;
	@Nullable private final byte[] configuration;

	public AbstractAssistantContainer(int configurationKey, AppVersion version, @Nullable byte[] configuration) {
		this.configurationKey = configurationKey;
		this.version = version;
		this.configuration = configuration;
	}

	public final int getConfigurationKey() {
		return configurationKey;
	}

	public final AppVersion getVersion() {
		return version;
	}

	/**
	 * Returns the stored array itself, which may be null.
	 */
	@Nullable public final byte[] getConfiguration() {
		return configuration;
	}

	/**
	 * @return An immutable byte list of assistants configuration content, or an empty list if it is non-existing or nil
	 */
	@NotNull public final IByteList getConfigurationAsList() {
		return toI_ByteList(getConfiguration());
	}

	/**
	 * @param array array to convert into an immutable type
	 * @return An immutable byte list of assistants configuration content, or an empty list if it is nil
	 */
	@NotNull
	public static IByteList toI_ByteList(@Nullable byte[] array) {
		// A null array and an empty array both give an empty list, so the list view cannot tell
		// them apart.
		return array == null ? IByteList.of() : IByteList.of(array);
	}
}
