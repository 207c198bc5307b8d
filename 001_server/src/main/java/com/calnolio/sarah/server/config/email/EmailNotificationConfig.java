/*
 * Immutable base value for one notification setting: an on/off flag plus a recipients string.
 * Equality needs the exact same runtime class, so two different subclasses with equal values are
 * not equal.
 */
package com.calnolio.sarah.server.config.email;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public abstract class EmailNotificationConfig {

  public static final String NO_EMAIL_RECIPIENTS = "";

  private final boolean notificationActivated;
  private final String recipients;

  public EmailNotificationConfig(boolean notificationActivated, @NotNull String recipients) {
    this.notificationActivated = notificationActivated;
    this.recipients = recipients;
  }

  public boolean emailNotificationActivated() {
    return notificationActivated;
  }

  @NotNull
  public String emailRecipients() {
    return recipients;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // getClass() rather than instanceof, so a subclass instance never equals an instance of a
    // sibling subclass.
    if (o == null || getClass() != o.getClass()) return false;
    EmailNotificationConfig that = (EmailNotificationConfig) o;
    return notificationActivated == that.notificationActivated &&
        Objects.equals(recipients, that.recipients);
  }

  @Override
  public int hashCode() {
    return Objects.hash(notificationActivated, recipients);
  }
}
