/*
 * Lists the kinds of email notification and, for each, the configuration keys that hold its
 * activation flag and its recipients. Keys for thresholds and for resetting the notification exist
 * only for REVISION_STACK. Asking any other type for them throws UnsupportedOperationException
 * through checkSupported.
 */
package com.calnolio.sarah.shared.misc;

import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

public enum EmailNotificationType {
  MEMORY(
      Keys.MEMORY_NOTIFICATION_ACTIVATED_KEY,
      Keys.MEMORY_NOTIFICATION_RECIPIENTS_KEY
  ),
  TECHNICAL_ID(
          Keys.TECHNICAL_ID_NOTIFICATION_ACTIVATED_KEY,
          Keys.TECHNICAL_ID_NOTIFICATION_RECIPIENTS_KEY
  ),
  REVISION_STACK(
      Keys.REVISION_STACK_NOTIFICATION_ACTIVATED_KEY,
      Keys.REVISION_STACK_NOTIFICATION_RECIPIENTS_KEY
  );

  private final String notificationActivatedKey;
  private final String recipientsKey;

  EmailNotificationType(@NotNull final String notificationActivatedKey,
                        @NotNull final String recipientsKey) {
    this.notificationActivatedKey = notificationActivatedKey;
    this.recipientsKey = recipientsKey;
  }

  @NotNull
  public String notificationActivatedKey() {
    return notificationActivatedKey;
  }

  @NotNull
  public String recipientsKey() {
    return recipientsKey;
  }

  /**
   * Only REVISION_STACK passes the check; MEMORY.thresholdsKey(), for example, throws instead of
   * returning a key.
   */
  @NotNull
  public String thresholdsKey() {
    checkSupported(REVISION_STACK);
    return Keys.REVISION_STACK_THRESHOLDS_KEY;
  }

  @NotNull
  public String resetNotificationActivatedKey() {
    checkSupported(REVISION_STACK);
    return Keys.REVISION_STACK_RESET_NOTIFICATION_ACTIVATED_KEY;
  }

  /**
   * Throws unless this constant is among the given types. The varargs parameter accepts a list of
   * allowed types.
   */
  private void checkSupported(@NotNull final EmailNotificationType... supportedTypes) {
    if (Stream.of(supportedTypes).noneMatch(type -> this == type)) {
      // The message names the enum and the constant, for example "Not supported for
      // EmailNotificationType: MEMORY".
      throw new UnsupportedOperationException("Not supported for " + getClass().getSimpleName() + ": " + this);
    }
  }

  /**
   * Groups the key strings as public constants, so code that reads or writes these settings can
   * refer to them directly.
   */
  public static final class Keys {
    public static final String MEMORY_NOTIFICATION_ACTIVATED_KEY = "memoryEmailNotificationActivatedKey";
    public static final String MEMORY_NOTIFICATION_RECIPIENTS_KEY = "memoryEmailRecipientsKey";

    public static final String TECHNICAL_ID_NOTIFICATION_ACTIVATED_KEY = "technicalidEmailNotificationActivatedKey";
    public static final String TECHNICAL_ID_NOTIFICATION_RECIPIENTS_KEY = "technicalidEmailRecipientsKey";

    public static final String REVISION_STACK_NOTIFICATION_ACTIVATED_KEY = "revisionstackEmailNotificationActivatedKey";
    public static final String REVISION_STACK_NOTIFICATION_RECIPIENTS_KEY = "revisionstackEmailRecipientsKey";
    public static final String REVISION_STACK_THRESHOLDS_KEY = "revisionstackThresholdsKey";
    public static final String REVISION_STACK_RESET_NOTIFICATION_ACTIVATED_KEY =
            "revisionstackResetNotificationActivatedKey";
  }
}
