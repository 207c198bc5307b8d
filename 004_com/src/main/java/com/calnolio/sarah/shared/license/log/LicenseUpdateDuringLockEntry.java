/*
 * License log entry for an attempt to update the license while it was locked, which led to a
 * block. It stores only the event time and shows a fixed two-line German text.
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

public class LicenseUpdateDuringLockEntry extends AbstractLicenseLogEntry {

	private final UITextBlock updateDuringLockText = UITextBlock.DE(
			"Es wurde versucht, die Lizenz zu aktualisieren, obwohl die Lizenz gesperrt ist.\n"
					+ "Da die Lizenz gesperrt ist, wurde die Installation blockiert.");

	public LicenseUpdateDuringLockEntry(@NotNull UTC_MS occurredAt) {
		super(occurredAt);
	}

	@Override
	public @NotNull
	Component createUIComponent() {
		InnerFormPanel panel = new InnerFormPanel();
		FormLayout formLayout = FormLayout.createEmbeddedDefault(panel);

		MultiLineLabel label = new MultiLineLabel();
		label.setText(this.updateDuringLockText);

		// The label fills column 0 horizontally, and that column is marked to take spare width, so
		// the text can use the panel's full width.
		formLayout.add(0, 0, label, FormAlignment.HORIZONTAL_FILL);
		formLayout.addColumnToFillIfSpaceAvailable(0);

		return panel;
	}
}
