/*
 * Enumerates logback-style levels and maps each one to a LogRecord severity. lookup turns a level
 * name back into a constant by exact, case-sensitive name match.
 */
package com.calnolio.sarah.shared.log.model.logback.setting;

import com.calnolio.log.records.LogRecord;

import org.jetbrains.annotations.Nullable;

public enum LogLevel {
  OFF(LogRecord.Severity.RED_FLAG),
  ERROR(LogRecord.Severity.RED_FLAG),
  WARN(LogRecord.Severity.YELLOW_FLAG),
  INFO(LogRecord.Severity.GREEN_FLAG),
  DEBUG(LogRecord.Severity.GREEN_FLAG),
  TRACE(LogRecord.Severity.GREEN_FLAG),
  ALL(LogRecord.Severity.GREEN_FLAG);

  /**
   * Holds one cached result of values(), so lookup does not allocate a new array on each call.
   */
  public static LogLevel[] VALUES = values();

  private final LogRecord.Severity severity;

  LogLevel(final LogRecord.Severity severity) {
    this.severity = severity;
  }

  /**
   * Scans VALUES in declaration order and returns the constant whose name() equals the input
   * exactly, so "warn" or a null name yields null rather than WARN.
   */
  @Nullable
  public static LogLevel lookup(@Nullable final String name) {
    if (name != null) {
      for (LogLevel value : LogLevel.VALUES)
      {
        if (value.name().equals(name))
        {
          return value;
        }
      }
    }
    return null;
  }

  public LogRecord.Severity toSeverity() {
    return severity;
  }
}
