/*
 * Compares this controller's settings map with another map and builds change events, one at most
 * for each EmailNotificationType that has changed. For each type, a list of extractors reads the
 * same keys from both maps. A parameter is made only for values that differ, and it carries the
 * value from this controller's settings. Every type checks the activation flag and the recipients;
 * REVISION_STACK also checks its thresholds and reset flag as one pair. A key missing from either
 * map stops the comparison with a NullPointerException from requireValue.
 */
package com.calnolio.sarah.server.config.email;

import com.calnolio.base.sugar.ShouldNeverHappenException;
import com.calnolio.changeevent.server.ChangeEventParameter;
import com.calnolio.sarah.server.changeevent.SystemChangeEventInfo;
import com.calnolio.sarah.server.changeevent.parameter.EmailNotificationActivatedParameter;
import com.calnolio.sarah.server.changeevent.parameter.EmailNotificationDetailsParameter;
import com.calnolio.sarah.server.changeevent.parameter.MailToParameter;
import com.calnolio.sarah.shared.misc.EmailNotificationType;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

/**
 * Creates change events for an email-notification configuration.
 */
public final class EmailNotificationConfigController {

  private final Map<String, Object> settings;
  private final long entityId;

  @NotNull
  public static EmailNotificationConfigController of
      (@NotNull Map<String, Object> settings, long entityId) {
    return new EmailNotificationConfigController(settings, entityId);
  }

  private EmailNotificationConfigController
      (@NotNull Map<String, Object> settings, long entityId) {
    this.settings = settings;
    this.entityId = entityId;
  }

  /**
   * Checks for differences between the settings and a second settings-map. Creates change events
   * for every configuration that has changed.
   *
   * @param other contains configuration settings (usually contains the 'old' settings)
   * @return a list of all change events for all changed configurations.
   */
  @NotNull
  public List<SystemChangeEventInfo> getDifferencesComparedTo(
      @NotNull Map<String, Object> other) {

    // Gives one Optional per type in enum order; empty ones are dropped, so a type with no
    // differences adds nothing to the list.
    return Arrays.stream(EmailNotificationType.values())
        .map(type -> buildChangeEvent(type, other))
        .flatMap(Optional::stream)
        .collect(Collectors.toList());
  }

  @NotNull
  private Optional<SystemChangeEventInfo> buildChangeEvent(
      @NotNull EmailNotificationType type, @NotNull Map<String, Object> other) {

    List<ChangeEventParameter> changeEventParameters = collectParameters(type, other);
    // Returns before getChangeEventCode is reached, so a type without a code only throws once its
    // values actually differ.
    if (changeEventParameters.isEmpty()) {
      return Optional.empty();
    }
    return Optional.of(new SystemChangeEventInfo(entityId, (short) 22,
        -14L, getChangeEventCode(type), changeEventParameters));
  }

  /**
   * Only MEMORY, TECHNICAL_ID and REVISION_STACK have a code; any other type throws
   * ShouldNeverHappenException.
   */
  private static int getChangeEventCode(@NotNull EmailNotificationType type) {
    switch (type) {
      case MEMORY:
        return 1099;
      case TECHNICAL_ID:
        return 1100;
      case REVISION_STACK:
        return 1101;
      default:
        throw new ShouldNeverHappenException("unsupported type: " + type);
    }
  }

  @NotNull
  private List<ChangeEventParameter> collectParameters
      (@NotNull EmailNotificationType type, @NotNull Map<String, Object> other) {

    // Parameters keep the extractor order: activation flag, then recipients, then thresholds if
    // present.
    return parameterExtractorsFor(type).stream()
        .map(recipientsExtractor -> recipientsExtractor.apply(other))
        .flatMap(Optional::stream)
        .collect(Collectors.toList());
  }

  @NotNull
  private List<ParameterExtractor> parameterExtractorsFor(@NotNull EmailNotificationType type) {
    ParameterExtractor notificationActivatedExtractor = this.<Boolean>parameterExtractor(
        other -> requireValue(other, type.notificationActivatedKey()),
        EmailNotificationActivatedParameter::new
    );

    ParameterExtractor mailAdressExtractor = this.<String>parameterExtractor(
        other -> requireValue(other, type.recipientsKey()),
        MailToParameter::new
    );

    // Reads both values into one object, so a change to either yields a single details parameter
    // that carries both of the current values.
    ParameterExtractor revisionStackExtractor = this.<RevisionStackThresholds>parameterExtractor(
        other -> new RevisionStackThresholds(
            requireValue(other, type.thresholdsKey()),
            requireValue(other, type.resetNotificationActivatedKey())
        ),
        thresholds -> new EmailNotificationDetailsParameter(
            Map.entry(UIText.DE("Anzahl der Revisionen"), thresholds.getThresholds()),
            Map.entry(UIText.DE("Reset-Benachrichtigung"), thresholds.getResetNotificationActivated())
        )
    );

    // Only REVISION_STACK gets the threshold extractor; every other type is compared on its flag
    // and recipients alone.
    if (type == EmailNotificationType.REVISION_STACK) {
      return List.of(
          notificationActivatedExtractor,
          mailAdressExtractor,
          revisionStackExtractor
      );
    }
    return List.of(notificationActivatedExtractor, mailAdressExtractor);
  }

  @NotNull
  private <T> ParameterExtractor parameterExtractor(
      @NotNull Function<Map<String, Object>, T> valueExtractor,
      @NotNull Function<T, ChangeEventParameter> parameterFactory) {

    // Example: other maps the activation key to false and settings to true, so the values differ
    // and an EmailNotificationActivatedParameter(true) is returned; with both true, the result is
    // empty.
    return (Map<String, Object> others) -> {
      T otherValue = valueExtractor.apply(others);
      // Settings are read again on each call, so a key missing from this controller's own map also
      // throws.
      T thisValue = valueExtractor.apply(settings);
      if (Objects.equals(otherValue, thisValue)) {
        return Optional.empty();
      }
      ChangeEventParameter parameter = parameterFactory.apply(thisValue);
      return Optional.of(parameter);
    };
  }

  @NotNull
  @SuppressWarnings("unchecked")
  private <E> E requireValue(@NotNull Map<String, Object> map, @NotNull String key) {
    Object value = map.get(key);
    // A missing key and a null value both throw, with a message naming the key. The cast is
    // unchecked, so a value of the wrong type only fails where it is used.
    return (E) Objects.requireNonNull(value, String.format("Please specify a value for '%s'!", key));
  }

  @FunctionalInterface
  interface ParameterExtractor {
    Optional<ChangeEventParameter> apply(Map<String, Object> from);
  }

  /**
   * Gives the threshold list and reset flag value equality, so parameterExtractor can compare them
   * as a unit through Objects.equals.
   */
  private static final class RevisionStackThresholds {

    private final List<Integer> thresholds;
    private final boolean resetNotificationActivated;

    RevisionStackThresholds(List<Integer> thresholds, boolean resetNotificationActivated) {
      this.thresholds = thresholds;
      this.resetNotificationActivated = resetNotificationActivated;
    }

    List<Integer> getThresholds() {
      return thresholds;
    }

    boolean getResetNotificationActivated() {
      return resetNotificationActivated;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      RevisionStackThresholds that = (RevisionStackThresholds) o;
      // The lists are compared with List.equals, which is element by element and in order, so
      // reordered thresholds count as a change.
      return resetNotificationActivated == that.resetNotificationActivated &&
          Objects.equals(thresholds, that.thresholds);
    }

    @Override
    public int hashCode() {
      return Objects.hash(thresholds, resetNotificationActivated);
    }
  }
}
