/*
 * License log entry for a suspected misuse, where one installation tried to deactivate another and
 * the other installation was blocked. It keeps the computer and installation ids and shows them
 * below a red warning. equals and hashCode extend the base class's versions with both ids.
 */
package com.calnolio.sarah.shared.license.log;

import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.MultiLineLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;
import java.util.Objects;

import ln.base_data.i18n.UITextBlock;
import ln.base_data.text.Text;
import ln.base_data.time.point.UTC_MS;

import org.jetbrains.annotations.NotNull;

public class InstallationDeactivationPossibleFraudEntry extends AbstractLicenseLogEntry {
	private static final UITextBlock fraudMessage = UITextBlock.DE(
			"M\u00f6glicher Missbrauch: Es wurde versucht, die Installation aus einer anderen Installation heraus zu deaktivieren.\n"
					+ "Die andere Installation wurde blockiert.");
	/**
	 * These ids are shown in rows 1 and 2 of the panel and compared in equals and hashCode.
	 */
	private final Text computerId;
	private final Text installationId;

	public InstallationDeactivationPossibleFraudEntry(@NotNull UTC_MS occurredAt, @NotNull Text computerId,
			@NotNull Text installationId) {
		super(occurredAt);
		this.computerId = computerId;
		this.installationId = installationId;
	}

	@Override
	public @NotNull
	Component createUIComponent() {
		InnerFormPanel panel = new InnerFormPanel();
		FormLayout formLayout = FormLayout.createEmbeddedDefault(panel);

		final MultiLineLabel labelMessage = new MultiLineLabel();
		labelMessage.setText(fraudMessage);
		labelMessage.setForeground(Color.RED);
		labelMessage.setText(fraudMessage);

		// The warning spans both columns of row 0. Captions sit west-aligned in column 0 and
		// values in column 1, which is marked to take spare width.
		formLayout.add(0, 0, 2, 1, labelMessage, FormAlignment.HORIZONTAL_FILL);
		formLayout.add(0, 1, LNLabel.createCaption(Text.valueOf("ComputerID:")), FormAlignment.LABEL_WEST);
		formLayout.add(1, 1, LNLabel.createText(this.computerId));
		formLayout.add(0, 2, LNLabel.createCaption(Text.valueOf("InstallationID:")), FormAlignment.LABEL_WEST);
		formLayout.add(1, 2, LNLabel.createText(this.installationId));
		formLayout.addColumnToFillIfSpaceAvailable(1);
		// Sets the spacing before row 1, which separates the warning from the id rows.
		formLayout.setVerticalGapBefore(1, FormGap.GAP_BETWEEN_TOOL_BAR_BUTTONS);

		return panel;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Because of the getClass check, only entries of exactly this class can be equal.
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;
		InstallationDeactivationPossibleFraudEntry that = (InstallationDeactivationPossibleFraudEntry) o;
		return Objects.equals(this.computerId, that.computerId)
				&& Objects.equals(this.installationId, that.installationId);
	}

	@Override
	public int hashCode() {
		// Combines the base hash with both ids, matching the fields that equals checks.
		return Objects.hash(super.hashCode(), this.computerId, this.installationId);
	}
}
