/*
 * Keeps the occurrence time common to all license log entries and bases equality and hashing on
 * that time alone, so two entries of the same concrete class that occurred at the same instant
 * compare equal here.
 */
package com.calnolio.sarah.shared.license.log;

import java.util.Objects;

import ln.base_data.time.point.UTC_MS;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the license log entries: keeps the time the entry occurred at.
 */
public abstract class AbstractLicenseLogEntry implements LicenseLogEntry {

    private final UTC_MS occurredAt;

    protected AbstractLicenseLogEntry(@NotNull UTC_MS occurredAt) {
        this.occurredAt = occurredAt;
    }

    @Override
    public @NotNull UTC_MS getOccurredAt() {
        return occurredAt;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing with getClass rather than instanceof keeps entries of different subclasses
        // unequal, even when they share the same time.
        if (o == null || getClass() != o.getClass()) return false;
        AbstractLicenseLogEntry that = (AbstractLicenseLogEntry) o;
        return Objects.equals(occurredAt, that.occurredAt);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(occurredAt);
    }
}
