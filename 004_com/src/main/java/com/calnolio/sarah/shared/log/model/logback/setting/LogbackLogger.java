/*
 * Models a logback logger element. It reuses LogbackRoot for the level attribute and the
 * appender-ref children, then renames the element and adds a name attribute. getLNElement and
 * initByLNElement convert to and from the ln.xml tree, and the copy constructor duplicates both
 * layers.
 */
package com.calnolio.sarah.shared.log.model.logback.setting;

import java.util.Objects;
import java.util.Optional;

import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public final class LogbackLogger extends LogbackRoot {
  public static final String NODE_TITLE = "logger";
  public static final String NAME_NAME = "name";

  @NotNull
  private String name;

  public LogbackLogger() {
    super();
    this.name = "";
  }

  public LogbackLogger(@NotNull final LogbackLogger other) {
    super(other);
    this.name = other.name;
  }

  @NotNull
  public final String getName() {
    return name;
  }

  public final void setName(@NotNull final String name) {
    this.name = name;
  }

  @NotNull
  @Override
  public final LNElement getLNElement() {
    // The parent builds a "root" element with the level and appender refs, and renaming it
    // afterwards keeps that shared serialization in one place.
    final LNElement element = super.getLNElement();

    element.setName(NODE_TITLE);
    element.setAttribute(NAME_NAME, name);

    return element;
  }

  @Override
  public final void initByLNElement(@NotNull final LNElement element) {
    super.initByLNElement(element);

    // A missing name attribute keeps the current name, which is the empty string for a freshly
    // constructed logger.
    this.name = Optional.ofNullable(element.getAttribute(NAME_NAME)).orElse(name);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    // Level and appender references are compared by the parent before the name. The getClass check
    // means a LogbackLogger never equals a plain LogbackRoot.
    if (!super.equals(o)) return false;
    final LogbackLogger that = (LogbackLogger) o;
    return name.equals(that.name);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), name);
  }

  @Override
  public String toString() {
    return "LogbackLogger{" + "logLevel=" + getLogLevel() + ", appenderRefs=" + getAppenderRefs() +
           ", name='" + name + '\'' +
           '}';
  }
}
