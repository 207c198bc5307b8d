/*
 * Holds a logback configuration as lists of timestamps, turbo filters, appenders and loggers plus
 * an optional root, and converts it to and from an LNElement tree whose top element is named
 * configuration. getLNElement writes each part as a child element, and initByLNElement rebuilds
 * the parts from such a tree. The list getters, list setters and copy constructor copy every
 * entry, so callers never share list entries with an instance; the root setter is the only member
 * that stores a caller's object as it is.
 */
package com.calnolio.sarah.shared.log.model.logback;

import com.calnolio.sarah.shared.log.model.ConfigPersistable;
import com.calnolio.sarah.shared.log.model.InheritedConfigPersistable;
import com.calnolio.sarah.shared.log.model.logback.appender.LNAppender;
import com.calnolio.sarah.shared.log.model.logback.appender.LNAppenderType;
import com.calnolio.sarah.shared.log.model.logback.filter.turbo.LNTurboFilter;
import com.calnolio.sarah.shared.log.model.logback.filter.turbo.LNTurboFilterType;
import com.calnolio.sarah.shared.log.model.logback.formatting.Timestamp;
import com.calnolio.sarah.shared.log.model.logback.setting.LogbackLogger;
import com.calnolio.sarah.shared.log.model.logback.setting.LogbackRoot;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import ln.base_util.Tuple;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Logback configuration model. Can be instantiated from an {@link LNElement} and transformed into an <code>LNElement</code> again.
 */
public final class LogbackConfigurable implements ConfigPersistable {

    /**
     * Name of the top element; getLNElement uses it and getPersistableName returns it.
     */
    public static final String NODE_TITLE = "configuration";

    /**
     * Each list starts empty in the no-argument constructor and is replaced as a whole, never
     * changed in place, by the setters and initByLNElement.
     */
    @NotNull
    private List<Timestamp> timestamps;
    @NotNull
    private List<LNTurboFilter> turboFilters;
    @NotNull
    private List<LNAppender> appenders;
    @NotNull
    private List<LogbackLogger> logbackLoggers;
    /**
     * Null means getLNElement writes no root element.
     */
    @Nullable
    private LogbackRoot logbackRoot = null;

    public LogbackConfigurable() {
        this.timestamps = new ArrayList<>();
        this.turboFilters = new ArrayList<>();
        this.appenders = new ArrayList<>();
        this.logbackLoggers = new ArrayList<>();
    }

    /**
     * Deep copy: each timestamp and logger goes through its copy constructor, each turbo filter
     * and appender through createCopy, and the root is copied only when present, so the new
     * instance shares no entries with other. A null other fails with a NullPointerException at the
     * first stream call.
     */
    public LogbackConfigurable(LogbackConfigurable other) {
        this.timestamps = other.timestamps.stream()
                .map(Timestamp::new)
                .collect(Collectors.toList());

        this.turboFilters = other.turboFilters.stream()
                .map(LNTurboFilter::createCopy)
                .collect(Collectors.toList());

        this.appenders = other.appenders.stream()
                .map(LNAppender::createCopy)
                .collect(Collectors.toList());

        this.logbackLoggers = other.logbackLoggers.stream()
                .map(LogbackLogger::new)
                .collect(Collectors.toList());

        if (other.logbackRoot != null) {
            this.logbackRoot = new LogbackRoot(other.logbackRoot);
        }
    }

    public String getPersistableName() {
        return NODE_TITLE;
    }

    @NotNull
    public List<Timestamp> getTimestamps() {
        return timestamps.stream()
                .map(Timestamp::new)
                .collect(Collectors.toList());
    }

    /**
     * Copies each entry, so later changes to the caller's Timestamp objects don't reach this
     * configuration.
     */
    public void setTimestamps(@NotNull List<Timestamp> timestamps) {
        this.timestamps = timestamps.stream()
                .map(Timestamp::new)
                .collect(Collectors.toList());
    }

    @NotNull
    public List<LNTurboFilter> getTurboFilters() {
        return turboFilters.stream()
                .map(InheritedConfigPersistable::createCopy)
                .collect(Collectors.toList());
    }

    public void setTurboFilters(@NotNull List<LNTurboFilter> turboFilters) {
        this.turboFilters = turboFilters.stream()
                .map(InheritedConfigPersistable::createCopy)
                .collect(Collectors.toList());
    }

    @NotNull
    public final List<LNAppender> getAppenders() {
        return appenders.stream()
                .map(InheritedConfigPersistable::createCopy)
                .collect(Collectors.toList());
    }

    public final void setAppenders(@NotNull List<LNAppender> appenders) {
        this.appenders = appenders.stream()
                .map(InheritedConfigPersistable::createCopy)
                .collect(Collectors.toList());
    }

    @NotNull
    public final List<LogbackLogger> getLogbackLoggers() {
        return logbackLoggers.stream()
                .map(LogbackLogger::new)
                .collect(Collectors.toList());
    }

    public final void setLogbackLoggers(@NotNull List<LogbackLogger> logbackLoggers) {
        this.logbackLoggers = logbackLoggers.stream()
                .map(LogbackLogger::new)
                .collect(Collectors.toList());
    }

    @Nullable
    public final LogbackRoot getLogbackRoot() {
        return logbackRoot != null ? new LogbackRoot(logbackRoot) : null;
    }

    /**
     * Stores the given root itself, not a copy, unlike the list setters and getLogbackRoot.
     */
    public final void setLogbackRoot(@Nullable LogbackRoot logbackRoot) {
        this.logbackRoot = logbackRoot;
    }

    /**
     * Transforms this instance into an <code>LNElement</code>.
     *
     * @return the element containing all contents of this instance
     */
    @Override
    @NotNull
    public final LNElement getLNElement() {
        LNElement lnElement = new LNElement(NODE_TITLE);
        // Children are added in a fixed order, timestamps first and root last, so elements that
        // define keys or appender names come before the loggers and root that refer to them.
        this.timestamps.forEach(ts -> lnElement.addChild(ts.getLNElement()));
        this.turboFilters.forEach(inheritor -> lnElement.addChild(inheritor.getLNElement()));
        this.appenders.forEach((appenders -> lnElement.addChild(appenders.getLNElement())));
        this.logbackLoggers.forEach(logger -> lnElement.addChild(logger.getLNElement()));
        if (this.logbackRoot != null) {
            lnElement.addChild(this.logbackRoot.getLNElement());
        }
        return lnElement;
    }

    /**
     * Fills this instance with contents of an <code>LNElement</code>.
     *
     * @param lnElement element to read from
     */
    @Override
    public final void initByLNElement(@NotNull LNElement lnElement) {
        // Every list is rebuilt from the matching child elements; an element with no timestamp
        // children yields an empty list, not the earlier contents.
        timestamps = lnElement.getChildren("timestamp").stream()
                .map(timestampElement -> {
                    Timestamp timestamp = new Timestamp();
                    timestamp.initByLNElement(timestampElement);
                    return timestamp;
                })
                .collect(Collectors.toList());
        // Each element is paired with the result of looking up its class attribute, so the filter
        // step can drop children whose class gives null without notice while the later map still
        // has the element to fill the found filter from.
        turboFilters = lnElement.getChildren("turboFilter").stream()
                .map(turboFilterElement -> new Tuple<>(turboFilterElement, LNTurboFilterType.lookup(turboFilterElement.getAttribute("class"))))
                .filter(turboFilterTuple -> turboFilterTuple.getElement2() != null)
                .map(turboFilterTuple -> {
                    turboFilterTuple.getElement2().initByLNElement(turboFilterTuple.getElement1());
                    return turboFilterTuple.getElement2();
                })
                .collect(Collectors.toList());
        // Appenders are resolved the same way through LNAppenderType.lookup.
        appenders = lnElement.getChildren("appender").stream()
                .map(appenderElement -> new Tuple<>(appenderElement, LNAppenderType.lookup(appenderElement.getAttribute("class"))))
                .filter(appenderTuple -> appenderTuple.getElement2() != null)
                .map(appenderTuple -> {
                    appenderTuple.getElement2().initByLNElement(appenderTuple.getElement1());
                    return appenderTuple.getElement2();
                })
                .collect(Collectors.toList());
        logbackLoggers = lnElement.getChildren("logger").stream()
                .map(loggerElement -> {
                    LogbackLogger logbackLogger = new LogbackLogger();
                    logbackLogger.initByLNElement(loggerElement);
                    return logbackLogger;
                })
                .collect(Collectors.toList());
        // Without a root child the current logbackRoot is left as it was rather than cleared.
        LNElement rootElement = lnElement.getChild("root");
        if (rootElement != null) {
            this.logbackRoot = new LogbackRoot();
            this.logbackRoot.initByLNElement(rootElement);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        LogbackConfigurable that = (LogbackConfigurable) o;
        // Timestamps take no part in equality, and hashCode leaves them out too, so two
        // configurations that differ only in timestamps are equal and hash alike.
        return turboFilters.equals(that.turboFilters)
                && appenders.equals(that.appenders)
                && logbackLoggers.equals(that.logbackLoggers)
                && Objects.equals(logbackRoot, that.logbackRoot);
    }

    @Override
    public int hashCode() {
        return Objects.hash(turboFilters, appenders, logbackLoggers, logbackRoot);
    }

    @Override
    public String toString() {
        return "LogbackConfigurable{" +
                "turboFilters=" + turboFilters +
                ", appenders=" + appenders +
                ", logbackLoggers=" + logbackLoggers +
                ", logbackRoot=" + logbackRoot +
                '}';
    }
}
