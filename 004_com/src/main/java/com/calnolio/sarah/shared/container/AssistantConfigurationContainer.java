/*
 * Adds a month range to the key, version and raw configuration bytes held by
 * AbstractAssistantContainer. The configuration may be null, but the month range is marked
 * NotNull.
 */
package com.calnolio.sarah.shared.container;

import com.calnolio.app_base.context_provider.AppVersion;
import com.calnolio.base.superjava.Open;
import com.calnolio.lisa.time.MonthRange;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Open
public class AssistantConfigurationContainer extends AbstractAssistantContainer {

	@NotNull
	private final MonthRange monthRange;

	public AssistantConfigurationContainer(
		int configurationKey,
		AppVersion version,
		@Nullable byte[] configuration,
		@NotNull MonthRange monthRange
	) {
		super(configurationKey, version, configuration);
		this.monthRange = monthRange;
	}

	@NotNull
	public MonthRange getMonthRange() {
		return monthRange;
	}
}
