/*
 * Holds a snapshot of the revision-stack notification settings: the threshold list and the reset
 * flag, plus the activation flag and recipients passed to EmailNotificationConfig.
 * PersistentRevisionStackEmailNotificationConfig.toSimpleConfig creates it from a copied threshold
 * list.
 */
package com.calnolio.sarah.server.config.email;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class RevisionStackEmailNotificationConfig extends EmailNotificationConfig {

  private final List<Integer> thresholds;
  private final boolean resetEmailNotificationActivated;

  /**
   * Stores the list reference as given, and thresholds() returns that same reference.
   */
  RevisionStackEmailNotificationConfig(boolean emailNotificationActivated, @NotNull String emailRecipients,
                                       @NotNull List<Integer> thresholds, boolean resetEmailNotificationActivated) {
    super(emailNotificationActivated, emailRecipients);
    this.thresholds = thresholds;
    this.resetEmailNotificationActivated = resetEmailNotificationActivated;
  }

  @NotNull
  public List<Integer> thresholds() {
    return thresholds;
  }

  public boolean resetEmailNotificationActivated() {
    return resetEmailNotificationActivated;
  }

  /**
   * Equal only for the exact same class with equal superclass state, reset flag and threshold
   * lists; hashCode combines the same values.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;
    RevisionStackEmailNotificationConfig that = (RevisionStackEmailNotificationConfig) o;
    return resetEmailNotificationActivated == that.resetEmailNotificationActivated && Objects.equals(thresholds, that.thresholds);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), thresholds, resetEmailNotificationActivated);
  }

}
