/*
 * Holds the history settings of a time-based rolling policy (maxHistory, totalSizeCap and
 * cleanHistoryOnStart) on top of the class name and pattern in LNRollingPolicy. It is a usable
 * policy in its own right and also the parent of SizeAndTimeBasedLNRollingPolicy, which reuses its
 * finish methods and equality through super calls. The base getLNElement and initByLNElement call
 * the finish methods here after handling the shared fields.
 */
package com.calnolio.sarah.shared.log.model.logback.policy;

import ch.qos.logback.core.rolling.TimeBasedRollingPolicy;

import java.util.Objects;
import java.util.Optional;

import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Options to configure a {@link TimeBasedRollingPolicy}.
 *
 */
public class TimeBasedLNRollingPolicy extends LNRollingPolicy {
    public static final String MAX_HISTORY_NAME = "maxHistory";
    public static final String TOTAL_SIZE_CAP_NAME = "totalSizeCap";
    public static final String CLEAN_HISTORY_ON_START ="cleanHistoryOnStart";

    @Nullable
    private Integer maxHistory;
    @Nullable
    private String totalSizeCap;
    @NotNull
    private Boolean cleanHistoryOnStart;

    /**
     * Package-private so a subclass can pass its own logback class; the type bound limits it to
     * TimeBasedRollingPolicy or its subclasses.
     */
    TimeBasedLNRollingPolicy(Class<? extends TimeBasedRollingPolicy> klass, String fileNamePattern) {
        super(klass, fileNamePattern);
        cleanHistoryOnStart = false;
    }

    public TimeBasedLNRollingPolicy() {
        this(TimeBasedRollingPolicy.class, "");
        cleanHistoryOnStart = false;
    }

    public TimeBasedLNRollingPolicy(@NotNull TimeBasedLNRollingPolicy timeBasedLNRollingPolicy) {
        super(timeBasedLNRollingPolicy);
        maxHistory = timeBasedLNRollingPolicy.maxHistory;
        totalSizeCap = timeBasedLNRollingPolicy.totalSizeCap;
        cleanHistoryOnStart = timeBasedLNRollingPolicy.cleanHistoryOnStart;
    }

    /**
     * Not final, unlike in the sibling classes, so the subclass can override it and return a copy
     * of its own type.
     */
    @NotNull
    @Override
    public LNRollingPolicy createCopy() {
        return new TimeBasedLNRollingPolicy(this);
    }

    @Nullable
    public final Integer getMaxHistory() {
        return maxHistory;
    }

    public final void setMaxHistory(@Nullable Integer maxHistory) {
        this.maxHistory = maxHistory;
    }

    @Nullable
    public final String getTotalSizeCap() {
        return totalSizeCap;
    }

    public final void setTotalSizeCap(@Nullable String totalSizeCap) {
        this.totalSizeCap = totalSizeCap;
    }

    @NotNull
    public Boolean getCleanHistoryOnStart() {
        return cleanHistoryOnStart;
    }

    public void setCleanHistoryOnStart(@NotNull Boolean cleanHistoryOnStart) {
        this.cleanHistoryOnStart = cleanHistoryOnStart;
    }

    @NotNull
    @Override
    public LNElement finishGetLNElement(@NotNull LNElement parentNode) {
        // All three children go onto the node the base class created, after its fileNamePattern
        // child.
        addChild(parentNode, MAX_HISTORY_NAME, maxHistory);
        addChild(parentNode, TOTAL_SIZE_CAP_NAME, totalSizeCap);
        addChild(parentNode, CLEAN_HISTORY_ON_START, cleanHistoryOnStart);
        return parentNode;
    }

    @Override
    public void finishInitByLNElement(@NotNull LNElement parentNode) {
        // maxHistory and totalSizeCap take the parsed values directly, so a null result clears
        // them, whereas cleanHistoryOnStart falls back to its current value.
        maxHistory = parseChildNumber(parentNode, MAX_HISTORY_NAME);
        totalSizeCap = parseChildString(parentNode, TOTAL_SIZE_CAP_NAME);
        // Boolean::valueOf applied to text gives true for "true" in any letter case and false for
        // any other text, so only a null result keeps the old flag.
        cleanHistoryOnStart = Optional.ofNullable(parseChild(
            parentNode, CLEAN_HISTORY_ON_START, Boolean::valueOf))
            .orElse(cleanHistoryOnStart);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        TimeBasedLNRollingPolicy that = (TimeBasedLNRollingPolicy) o;
        // The two nullable settings use Objects.equals so two unset values match, while
        // cleanHistoryOnStart is compared directly.
        return Objects.equals(maxHistory, that.maxHistory) &&
            Objects.equals(totalSizeCap, that.totalSizeCap) &&
            cleanHistoryOnStart.equals(that.cleanHistoryOnStart);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), maxHistory, totalSizeCap, cleanHistoryOnStart);
    }

    @Override
    public String toString() {
        return "TimeBasedLNRollingPolicy{" +
            "klass='" + getKlass() + '\'' +
            ", fileNamePattern='" + getFileNamePattern() + '\'' +
            ", maxHistory=" + maxHistory +
            ", totalSizeCap=" + totalSizeCap +
            ", cleanHistoryOnStart=" + cleanHistoryOnStart +
            '}';
    }
}
