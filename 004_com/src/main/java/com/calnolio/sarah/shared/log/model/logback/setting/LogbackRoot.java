/*
 * Models a logback root element that holds an optional level and a list of appender references,
 * and serves as the base for LogbackLogger. getLNElement writes this state to an ln.xml element
 * and initByLNElement reads it back. The list getter and setter pass each AppenderRef through the
 * AppenderRef constructor into a new list instead of handing the stored list across.
 */
package com.calnolio.sarah.shared.log.model.logback.setting;

import com.calnolio.sarah.shared.log.model.ConfigPersistable;
import com.calnolio.sarah.shared.log.model.logback.appender.AppenderRef;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LogbackRoot implements ConfigPersistable {
  public static final String NODE_TITLE = "root";
  public static final String LEVEL_NAME = "level";
  public static final String APPENDER_REF_NAME = "appender-ref";

  @Nullable
  private LogLevel logLevel;

  @NotNull
  private List<AppenderRef> appenderRefs;

  public LogbackRoot() {
    appenderRefs = new ArrayList<>();
  }

  public LogbackRoot(@NotNull final LogbackRoot other) {
    logLevel = other.logLevel;
    // Only a new list is built here, so the copy holds the same AppenderRef objects as other,
    // unlike the setter, which passes each one through the AppenderRef constructor.
    appenderRefs = new ArrayList<>(other.appenderRefs);
  }

  @Nullable
  public final LogLevel getLogLevel() {
    return logLevel;
  }

  public final void setLogLevel(@Nullable final LogLevel logLevel) {
    this.logLevel = logLevel;
  }

  @NotNull
  public final List<AppenderRef> getAppenderRefs() {
    return appenderRefs.stream().map(AppenderRef::new).collect(Collectors.toList());
  }

  public final void setAppenderRefs(@NotNull final List<AppenderRef> appenderRefs) {
    this.appenderRefs = appenderRefs.stream()
            .map(AppenderRef::new)
            .collect(Collectors.toList());
  }

  @NotNull
  @Override
  public LNElement getLNElement() {
    final LNElement root = new LNElement(NODE_TITLE);

    // A null level is left out of the element, and initByLNElement maps the missing attribute back
    // to null.
    if (logLevel != null)
      root.setAttribute(LEVEL_NAME, logLevel.name());

    appenderRefs.forEach(ref -> root.addChild(ref.getLNElement()));

    return root;
  }

  @Override
  public void initByLNElement(@NotNull final LNElement element) {
    // An absent or unrecognised level attribute becomes null through LogLevel.lookup.
    logLevel = LogLevel.lookup(element.getAttribute(LEVEL_NAME));

    // Parsed references are appended to the existing list, so calling this on an instance that
    // already has references keeps the earlier entries as well.
    element.getChildren(APPENDER_REF_NAME).forEach(child -> {
      final AppenderRef appenderRef = new AppenderRef();

      appenderRef.initByLNElement(child);
      appenderRefs.add(appenderRef);
    });
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    final LogbackRoot that = (LogbackRoot) o;
    // Levels are enum constants, so identity comparison also covers the null case. List equality
    // depends on AppenderRef.equals and on element order.
    return logLevel == that.logLevel &&
           appenderRefs.equals(that.appenderRefs);
  }

  @Override
  public int hashCode() {
    return Objects.hash(logLevel, appenderRefs);
  }

  @Override
  public String toString() {
    return "LogbackRoot{" + "logLevel=" + logLevel + ", appenderRefs=" + appenderRefs + '}';
  }
}
