/*
 * License log entry for a lock caused by an expired activation period; it stores only the event
 * time and shows one fixed German caption.
 */
package com.calnolio.sarah.shared.license.log;

import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.awt.Component;

import ln.base_data.i18n.UIText;
import ln.base_data.time.point.UTC_MS;

import org.jetbrains.annotations.NotNull;

/**
 * The license was locked because the activation period is expired.
 */
public class ActivationPeriodExpiredLockEntry extends AbstractLicenseLogEntry {

    private final static UIText activationExpiredMessage = UIText.DE("Die Lizenz wurde gesperrt, da die Aktivierungsfrist abgelaufen ist.");

    public ActivationPeriodExpiredLockEntry(@NotNull UTC_MS occurredAt) {
        super(occurredAt);
    }

    @Override
    public @NotNull Component createUIComponent() {
        // Each call builds a new panel with the caption in cell (0,0), so every caller gets its
        // own component.
        InnerFormPanel res = new InnerFormPanel();
        FormLayout formLayout = FormLayout.createEmbeddedDefault(res);
        formLayout.add(0, 0, LNLabel.createCaption(activationExpiredMessage));
        return res;
    }
}
