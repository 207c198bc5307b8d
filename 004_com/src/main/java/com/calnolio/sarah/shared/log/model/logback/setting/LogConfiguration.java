/*
 * Immutable, serializable pair of a log level and a count of retained stage log files. Both values
 * are fixed in the constructor and can only be read back through getters.
 */
package com.calnolio.sarah.shared.log.model.logback.setting;

import java.io.Serializable;

public final class LogConfiguration implements Serializable {
  private final LogLevel logLevel;
  private final int retainedStageLogFiles;

  public LogConfiguration(final LogLevel logLevel, final int retainedStageLogFiles) {
    this.logLevel = logLevel;
    this.retainedStageLogFiles = retainedStageLogFiles;
  }

  public LogLevel getLogLevel() {
    return logLevel;
  }

  public int getRetainedStageLogFiles() {
    return retainedStageLogFiles;
  }
}
