/*
 * License log entry for an attempt to deactivate an installation and release the license while the
 * license was locked, which led to a block. It stores only the event time and shows a fixed
 * two-line German text.
 */
package com.calnolio.sarah.shared.license.log;

import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.MultiLineLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.awt.Component;

import ln.base_data.i18n.UITextBlock;
import ln.base_data.time.point.UTC_MS;

import org.jetbrains.annotations.NotNull;

public class InstallationDeactivationDuringLockEntry extends AbstractLicenseLogEntry {

	private final UITextBlock deactivationDuringLockText = UITextBlock.DE(
			"Es wurde versucht, die Installation zu deaktivieren und die Lizenz freizugeben, obwohl die Lizenz gesperrt ist.\n"
					+ "Da die Lizenz gesperrt ist, wurde die Installation blockiert.");

	public InstallationDeactivationDuringLockEntry(@NotNull UTC_MS occurredAt) {
		super(occurredAt);
	}

	@Override
	public @NotNull
	Component createUIComponent() {
		InnerFormPanel panel = new InnerFormPanel();
		FormLayout formLayout = FormLayout.createEmbeddedDefault(panel);

		MultiLineLabel label = new MultiLineLabel();
		label.setText(this.deactivationDuringLockText);
		label.setFakePreferredSize(false, false);

		// The label fills column 0 horizontally, and that column is marked to take spare width, so
		// the message can stretch across the panel.
		formLayout.add(0, 0, label, FormAlignment.HORIZONTAL_FILL);
		formLayout.addColumnToFillIfSpaceAvailable(0);

		return panel;
	}
}
