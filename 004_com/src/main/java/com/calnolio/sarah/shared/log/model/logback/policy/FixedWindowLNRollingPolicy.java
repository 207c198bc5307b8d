/*
 * Holds the minIndex and maxIndex settings of a fixed-window rolling policy, on top of the class
 * name and file name pattern kept by LNRollingPolicy. The base class writes and reads the shared
 * parts, then calls finishGetLNElement and finishInitByLNElement here, which add or read the two
 * index children on the same rollingPolicy node. createCopy goes through the copy constructor, so
 * callers holding an LNRollingPolicy get a copy of the right subclass.
 */
package com.calnolio.sarah.shared.log.model.logback.policy;

import ch.qos.logback.core.rolling.FixedWindowRollingPolicy;

import java.util.Objects;
import java.util.Optional;

import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

/**
 * Options to configure a {@link FixedWindowRollingPolicy}.
 *
 */
public final class FixedWindowLNRollingPolicy extends LNRollingPolicy {
    public static final String MIN_INDEX_NAME = "minIndex";
    public static final String MAX_INDEX_NAME = "maxIndex";

    @NotNull
    private Integer minIndex;
    @NotNull
    private Integer maxIndex;

    public FixedWindowLNRollingPolicy() {
        // Passes the logback class so getKlass reports FixedWindowRollingPolicy's name; the file
        // name pattern starts empty and the index window defaults to 1 through 5.
        super(FixedWindowRollingPolicy.class, "");

        minIndex = 1;
        maxIndex = 5;
    }

    public FixedWindowLNRollingPolicy(@NotNull FixedWindowLNRollingPolicy fixedWindowLNRollingPolicy) {
        super(fixedWindowLNRollingPolicy);

        minIndex = fixedWindowLNRollingPolicy.minIndex;
        maxIndex = fixedWindowLNRollingPolicy.maxIndex;
    }

    @NotNull
    @Override
    public final LNRollingPolicy createCopy() {
        return new FixedWindowLNRollingPolicy(this);
    }

    @NotNull
    public final Integer getMinIndex() {
        return minIndex;
    }

    public final void setMinIndex(@NotNull Integer minIndex) {
        this.minIndex = minIndex;
    }

    @NotNull
    public final Integer getMaxIndex() {
        return maxIndex;
    }

    public final void setMaxIndex(@NotNull Integer maxIndex) {
        this.maxIndex = maxIndex;
    }

    @NotNull
    @Override
    public LNElement finishGetLNElement(@NotNull LNElement parentNode) {
        addChild(parentNode, MIN_INDEX_NAME, minIndex);
        addChild(parentNode, MAX_INDEX_NAME, maxIndex);
        return parentNode;
    }

    @Override
    public void finishInitByLNElement(@NotNull LNElement parentNode) {
        // When parseChildNumber returns null the current value is kept, so a fresh instance
        // reading a node without maxIndex ends with maxIndex 5.
        minIndex = Optional.ofNullable(parseChildNumber(parentNode, MIN_INDEX_NAME))
            .orElse(minIndex);
        maxIndex = Optional.ofNullable(parseChildNumber(parentNode, MAX_INDEX_NAME))
            .orElse(maxIndex);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // super.equals already checks the runtime class and compares klass and fileNamePattern, so
        // only the two indices are left to compare.
        if (!super.equals(o)) return false;
        FixedWindowLNRollingPolicy that = (FixedWindowLNRollingPolicy) o;
        return minIndex.equals(that.minIndex) && maxIndex.equals(that.maxIndex);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), minIndex, maxIndex);
    }

    @Override
    public String toString() {
        return "FixedWindowLNRollingPolicy{" +
            "klass='" + getKlass() + '\'' +
            ", fileNamePattern='" + getFileNamePattern() + '\'' +
            ", minIndex=" + minIndex +
            ", maxIndex=" + maxIndex +
            '}';
    }
}
