/*
 * Unchecked exception that carries a message and a process log element. It reports one fixed error
 * code and exposes the log element as its error object for ErrorCodeOwner and LoggingSuppressible
 * consumers.
 */
package com.calnolio.sarah.shared.misc;

import com.calnolio.lisa.widgets.processlogger.ProcessLogElement;

import ln.base_lang.ErrorCodeOwner;
import ln.base_log.LoggingSuppressible;

public class AppsException extends RuntimeException implements ErrorCodeOwner, LoggingSuppressible {
  private final ProcessLogElement processLogElement;

  public AppsException(final String errorDescription, final ProcessLogElement processLogElement) {
    super(errorDescription);

    this.processLogElement = processLogElement;
  }

  public String getErrorCode() {
    // Every instance returns the same code, whatever its message.
    return "PROGRAM_LIBRARY_ERROR";
  }

  @Override
  public ProcessLogElement getErrorObject() {
    return processLogElement;
  }

}
