/*
 * Passes the activation flag and the recipient string to the EmailNotificationConfig constructor
 * and adds no fields or methods of its own.
 */
package com.calnolio.sarah.server.config.email;

import org.jetbrains.annotations.NotNull;

public class SimpleEmailNotificationConfig extends EmailNotificationConfig {

  SimpleEmailNotificationConfig(boolean emailNotificationActivated, @NotNull String emailRecipients) {
    super(emailNotificationActivated, emailRecipients);
  }

}
