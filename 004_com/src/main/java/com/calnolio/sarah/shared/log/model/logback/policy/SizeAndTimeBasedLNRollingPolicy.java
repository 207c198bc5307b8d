/*
 * Extends the time-based options with a maximum file size for logback's
 * SizeAndTimeBasedRollingPolicy. Its finish methods run the time-based step first, then append or
 * read the maxFileSize child on the same node. The XML therefore holds the pattern, then the
 * history settings, then the size.
 */
package com.calnolio.sarah.shared.log.model.logback.policy;

import ch.qos.logback.core.rolling.SizeAndTimeBasedRollingPolicy;

import java.util.Objects;
import java.util.Optional;

import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

/**
 * Options to configure a {@link SizeAndTimeBasedRollingPolicy}.
 *
 */
public final class SizeAndTimeBasedLNRollingPolicy extends TimeBasedLNRollingPolicy {
    public static final String MAX_FILE_SIZE_NAME = "maxFileSize";

    @NotNull
    private String maxFileSize;

    public SizeAndTimeBasedLNRollingPolicy() {
        // Uses the package-private TimeBasedLNRollingPolicy constructor so getKlass reports the
        // size-and-time class rather than the plain time-based one.
        super(SizeAndTimeBasedRollingPolicy.class, "");

        maxFileSize = "5MB";
    }

    public SizeAndTimeBasedLNRollingPolicy(@NotNull SizeAndTimeBasedLNRollingPolicy sizeAndTimeBasedLNRollingPolicy) {
        super(sizeAndTimeBasedLNRollingPolicy);
        maxFileSize = sizeAndTimeBasedLNRollingPolicy.maxFileSize;
    }

    /**
     * Overridden again because the inherited createCopy builds a plain TimeBasedLNRollingPolicy
     * and would lose maxFileSize and the subclass's klass.
     */
    @NotNull
    @Override
    public final LNRollingPolicy createCopy() {
        return new SizeAndTimeBasedLNRollingPolicy(this);
    }

    @NotNull
    public final String getMaxFileSize() {
        return maxFileSize;
    }

    public final void setMaxFileSize(@NotNull String maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    @NotNull
    @Override
    public final LNElement finishGetLNElement(@NotNull LNElement parentNode) {
        LNElement node = super.finishGetLNElement(parentNode);
        addChild(node, MAX_FILE_SIZE_NAME, maxFileSize);
        return node;
    }

    @Override
    public final void finishInitByLNElement(@NotNull LNElement parentNode) {
        super.finishInitByLNElement(parentNode);
        // A null parse result keeps the current value, which is "5MB" for a new instance.
        maxFileSize = Optional.ofNullable(parseChildString(parentNode, MAX_FILE_SIZE_NAME))
            .orElse(maxFileSize);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // super.equals covers the runtime class, klass, the pattern and the three history
        // settings, which leaves only maxFileSize.
        if (!super.equals(o)) return false;
        SizeAndTimeBasedLNRollingPolicy that = (SizeAndTimeBasedLNRollingPolicy) o;
        return maxFileSize.equals(that.maxFileSize);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), maxFileSize);
    }

    @Override
    public String toString() {
        return "SizeAndTimeBasedLNRollingPolicy{" +
            "klass='" + getKlass() + '\'' +
            ", fileNamePattern='" + getFileNamePattern() + '\'' +
            ", maxHistory=" + getMaxHistory() +
            ", totalSizeCap=" + getTotalSizeCap() +
            ", cleanHistoryOnStart=" + getCleanHistoryOnStart() +
            ", maxFileSize='" + maxFileSize + '\'' +
            '}';
    }
}
