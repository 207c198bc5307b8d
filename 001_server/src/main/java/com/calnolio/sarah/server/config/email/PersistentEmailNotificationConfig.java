package com.calnolio.sarah.server.config.email;

import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.sarah.shared.misc.EmailNotificationType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_util.StringUtil;
import ln.imdb.Persistent;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.mail.MailUtil;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Stores the activation flag and the ";"-separated recipient string for one notification type. It
 * is persisted in the IMDB and written to XML.
 */
@Persistent
public class PersistentEmailNotificationConfig
    extends DefaultPersistentObject
    implements DefaultObjectGraphMember {
  private static String elementName = "EmailNotificationConfig";
  private static String recipientSeparator = ";";
  private static String typeAttribute = "type";
  private static String activatedAttribute = "emailNotificationActivated";
  private static String recipientsAttribute = "emailRecipients";

  private EmailNotificationType type;
  private boolean notificationActivated;
  private String recipients;

  /**
   * Creates a default {@link EmailNotificationConfig} for the given {@link EmailNotificationType}.
   *
   * @param type The {@link EmailNotificationType} for which the {@link PersistentEmailNotificationConfig} is requested.
   * @return The default {@link PersistentEmailNotificationConfig}.
   */
  @NotNull
  static PersistentEmailNotificationConfig createDefault(
      @NotNull EmailNotificationType type) {

    // REVISION_STACK needs its subclass and every other type uses this class. Defaults are
    // inactive and have no recipients.
    return switch (type) {
      case REVISION_STACK -> new PersistentRevisionStackEmailNotificationConfig(type,
          false, "", List.of(), true);
      default ->  new PersistentEmailNotificationConfig(type, false, "");
    };
  }

  /**
   * Creates an {@link EmailNotificationConfig} from the given {@link LNElement} for the given {@link EmailNotificationType}.
   *
   * @param type    The {@link EmailNotificationType} for which the {@link PersistentEmailNotificationConfig} is requested.
   * @param element The {@link LNElement} representing the {@link PersistentEmailNotificationConfig}.
   * @return The {@link PersistentEmailNotificationConfig} created from the given {@link LNElement}.
   */
  @NotNull
  static PersistentEmailNotificationConfig createFromElement(
      @NotNull EmailNotificationType type, @NotNull LNElement element) {

    // Uses the same dispatch as createDefault, so a REVISION_STACK entry reloads as the subclass
    // it was saved from.
    return switch (type) {
      case REVISION_STACK -> new PersistentRevisionStackEmailNotificationConfig(element);
      default -> new PersistentEmailNotificationConfig(element);
    };
  }

  PersistentEmailNotificationConfig(
      @NotNull EmailNotificationType type,
      boolean notificationActivated,
      @NotNull String recipients) {

    // This form always validates and throws IllegalUserActionException on an invalid address.
    this(type, notificationActivated, recipients, true);
  }

  PersistentEmailNotificationConfig(
      @NotNull EmailNotificationType type,
      boolean notificationActivated,
      @NotNull String recipients,
      boolean validateRecipients) {

    // Passing false stores the recipients unchecked, which is how migrated data gets in.
    this.notificationActivated = notificationActivated;
    this.recipients =
        validateRecipients ? validateRecipients(recipients) : recipients;
    this.type = type;
  }

  /**
   * Values read from XML are not validated.
   */
  PersistentEmailNotificationConfig(@NotNull LNElement element) {
    loadFromElement(element);
  }

  public PersistentEmailNotificationConfig(LogConstructorElement element) {
    super(element);
  }

  public PersistentEmailNotificationConfig(InstanceConstructorElement element) {
    super(element);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Compares exact classes, so a base instance never equals a subclass instance. Only type, flag
    // and recipients are compared.
    if (o == null || getClass() != o.getClass()) return false;
    var that = (PersistentEmailNotificationConfig) o;

    if (type != that.type)
      return false;
    if (notificationActivated != that.notificationActivated)
      return false;
    return Objects.equals(recipients, that.recipients);
  }

  @Override
  public int hashCode() {
    // Uses the same three fields as equals, so equal objects have equal hash codes.
    return Objects.hash(type, notificationActivated, recipients);
  }

  @Override
  public String toString() {
    return "PersistentEmailNotificationConfig{" +
        "type=" + type +
        ", emailNotificationActivated=" + notificationActivated +
        ", emailRecipients='" + recipients + '\'' +
        '}';
  }

  /**
   * Returns the {@link EmailNotificationType} associated with this {@link PersistentEmailNotificationConfig}.
   *
   * @return The {@link EmailNotificationType} associated with this {@link PersistentEmailNotificationConfig}.
   */
  @NotNull
  EmailNotificationType getType() {
    return type;
  }

  /**
   * Returns the information whether this {@link EmailNotificationConfig} is activated.
   *
   * @return {@code true} if the email notification is activated, {@code false} otherwise.
   */
  boolean isNotificationActivated() {
    return notificationActivated;
  }

  /**
   * Returns the recipients configured for this {@link EmailNotificationConfig}.
   *
   * @return A {@link String} containing information on the recipients configured for this {@link EmailNotificationConfig}.
   */
  @NotNull
  String getRecipients() {
    return recipients;
  }

  /**
   * Returns a {@link EmailNotificationConfig} representing this {@link PersistentEmailNotificationConfig}.
   *
   * @return A {@link EmailNotificationConfig} representing this {@link PersistentEmailNotificationConfig}.
   */
  @NotNull
  EmailNotificationConfig toSimpleConfig() {
    return new SimpleEmailNotificationConfig(
        notificationActivated, recipients);
  }

  /**
   * Returns the panel-data of this {@link PersistentEmailNotificationConfig}.
   *
   * @return A {@link Map} containing the activation state and the recipients of this {@link
   *         PersistentEmailNotificationConfig}.
   */
  @NotNull
  public Map<String, Object> getPanelData() {
    var result = new HashMap<String, Object>();
    result.put(getType().notificationActivatedKey(), isNotificationActivated());
    result.put(getType().recipientsKey(), getRecipients());

    return result;
  }

  /**
   * Sets the panel-data for this {@link PersistentEmailNotificationConfig} based on the given
   * {@link Map}.
   *
   * @param data A {@link Map} containing information on the data to be updated for this {@link
   *             PersistentEmailNotificationConfig}.
   */
  public void setPanelData(@NotNull Map<String, Object> data) {
    // A missing key deactivates the notification and clears the recipients instead of keeping the
    // current values. A value of the wrong type throws ClassCastException. The flag is set before
    // validation, so if the recipient list is rejected, the new flag stays with the old
    // recipients.
    notificationActivated =
        Objects.requireNonNullElse(((Boolean) data.get(getType().notificationActivatedKey())), false);
    recipients =
        validateRecipients(
            Objects.requireNonNullElse((String) data.get(getType().recipientsKey()), ""));
  }

  @NotNull
  LNElement toLNElement() {
    // These attribute names must match the ones loadFromElement reads, or saved data will not
    // reload.
    var configElement = new LNElement(elementName);
    configElement.setAttribute(typeAttribute, type.toString());
    configElement.setAttribute(activatedAttribute, XMLUtil.toString(notificationActivated));
    configElement.setAttribute(recipientsAttribute, recipients);
    return configElement;
  }

  private void loadFromElement(@NotNull LNElement element) {
    // An unknown or absent type name throws. A missing flag loads as false and missing recipients
    // load as "".
    type = EmailNotificationType.valueOf(XMLUtil.getString(element, typeAttribute));
    notificationActivated = XMLUtil.getBoolean(element, activatedAttribute, false);
    recipients = XMLUtil.getString(element, recipientsAttribute, "");
  }

  // Every non-empty entry of the separated recipient list has to be a valid mail address.
  @NotNull
  private static String validateRecipients(@NotNull String emailRecipients) {
    for (var recipient : emailRecipients.split(recipientSeparator)) {
      if (StringUtil.isEmpty(recipient) || MailUtil.isValidMailAddress(recipient)) {
        continue;
      }

      throw new IllegalUserActionException(
          UIText.textDE(
              "'%1' ist keine gültige E-Mail-Adresse. Bitte überprüfen Sie Ihre Eingabe!")
              .param("%1", Text.valueOf(recipient.trim()))
              .build());
    }

    return emailRecipients;
  }
}
