/*
 * Maps each outcome of a rolling update slot request to an HTTP status code and a reason phrase.
 */
package com.calnolio.sarah.server.config.activation;

import org.jetbrains.annotations.NotNull;

public enum UpdateSlotAllocationResult {

  ALLOCATED(201, "Update slot allocated"),
  NOT_RESTRICTED(200, "Update not restricted"),
  /**
   * Both refusals use 403, so only the reason text tells a full or closed stage apart from a
   * repeated serial ID.
   */
  NO_SLOTS_AVAILABLE(403, "No update slots available"),
  SERIAL_ID_ALREADY_ALLOCATED_SLOT(403, "An update slot was already allocated for the serial ID");

  private final int httpStatusCode;
  private final String httpStatusReason;

  UpdateSlotAllocationResult(int httpStatusCode, @NotNull String httpStatusReason) {
    this.httpStatusCode = httpStatusCode;
    this.httpStatusReason = httpStatusReason;
  }

  public int getHttpStatusCode() {
    return httpStatusCode;
  }

  @NotNull
  public String getHttpStatusReason() {
    return httpStatusReason;
  }
}
