/*
 * License log entry recording an automatic license lock; it keeps only the event time, handed to
 * AbstractLicenseLogEntry.
 */
package com.calnolio.sarah.shared.license.log;

import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.awt.Component;

import ln.base_data.i18n.UIText;
import ln.base_data.time.point.UTC_MS;

import org.jetbrains.annotations.NotNull;

public class AutomaticLockEntry extends AbstractLicenseLogEntry {
    public AutomaticLockEntry(@NotNull UTC_MS occurredAt) {
        super(occurredAt);
    }

    @Override public @NotNull Component createUIComponent() {
        // Each call returns a new panel with one German caption at cell (0,0).
        InnerFormPanel res = new InnerFormPanel();
        FormLayout formLayout = FormLayout.createEmbeddedDefault(res);
        formLayout.add(0, 0, LNLabel.createCaption(UIText.DE("Die Lizenz wurde automatisch gesperrt.")));

        return res;
    }
}
