/*
 * License log entry noting that an installation was deactivated; it keeps only the event time.
 */
package com.calnolio.sarah.shared.license.log;

import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.awt.Component;

import ln.base_data.i18n.UIText;
import ln.base_data.time.point.UTC_MS;

import org.jetbrains.annotations.NotNull;

public class InstallationDeactivatedEntry extends AbstractLicenseLogEntry {

	public InstallationDeactivatedEntry(@NotNull UTC_MS occurredAt) {
		super(occurredAt);
	}

	/**
	 * An instance field, so the fixed German message is created once per entry rather than shared
	 * between entries.
	 */
	private final UIText deactivatedMessage = UIText.DE("Die Installation wurde deaktiviert.");

	@Override
	public @NotNull
	Component createUIComponent() {
		InnerFormPanel panel = new InnerFormPanel();
		FormLayout formLayout = FormLayout.createEmbeddedDefault(panel);

		// A single caption sits at cell (0,0) of the new panel built on each call.
		formLayout.add(0, 0, LNLabel.createCaption(this.deactivatedMessage));

		return panel;
	}
}
