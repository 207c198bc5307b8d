/*
 * Extends the month-ranged assistant configuration with the group and data level it applies to.
 * The class is final, so nothing can extend it further.
 */
package com.calnolio.sarah.shared.container;

import com.calnolio.app_base.context_provider.AppVersion;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.time.MonthRange;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AssistantContextContainer extends AssistantConfigurationContainer {

	@NotNull
	private final IdentifiableView group;
	@NotNull
	private final IdentifiableView dataLevel;

	public AssistantContextContainer(
		int configurationKey,
		AppVersion version,
		@Nullable byte[] configuration,
		@NotNull IdentifiableView group,
		@NotNull IdentifiableView dataLevel,
		@NotNull MonthRange monthRange
	) {
		// The parameter order differs from the parent's: monthRange comes last, after group and
		// dataLevel, but it is passed up along with the base values.
		super(configurationKey, version, configuration, monthRange);
		this.group = group;
		this.dataLevel = dataLevel;
	}

	public IdentifiableView getGroup() {
		return group;
	}

	public IdentifiableView getDataLevel() {
		return dataLevel;
	}

}
