package com.calnolio.sarah.shared.license.log;

import java.awt.Component;
import java.io.Serializable;

import ln.base_data.time.point.UTC_MS;

import org.jetbrains.annotations.NotNull;

public interface LicenseLogEntry extends Serializable {
    @NotNull UTC_MS getOccurredAt();
    /**
     * Creates a new {@link Component} that visualizes this {@link LicenseLogEntry}.
     * @return An UI component that visualizes the data of this entry.
     */
    @NotNull Component createUIComponent();
    /**
     * Compared with the current time on every call, so a true result turns false once that time
     * passes.
     */
    default boolean isFutureEvent() {
        return this.getOccurredAt().isAfter(UTC_MS.now());
    }
}
