package com.calnolio.sarah.server.config.email;

import com.calnolio.sarah.server.config.SystemDatabase;
import com.calnolio.sarah.server.config.server.ServerConfig;
import com.calnolio.sarah.server.config.server.ServerConfigCache;
import com.calnolio.sarah.server.config.server.ServerConfigElement;
import com.calnolio.sarah.shared.misc.EmailNotificationType;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.maps.PersistentHashMap;
import ln.imdb.persistent.maps.PersistentMap;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Holds one email notification configuration per EmailNotificationType and persists it. A type
 * with no stored entry resolves to its default config, which is not stored.
 */
public final class EmailNotificationConfigManager
    extends DefaultPersistentObject
    implements ServerConfigElement, DefaultObjectGraphMember {
  private static String elementName = "EmailNotificationConfigManager";
  private PersistentMap<EmailNotificationType, PersistentEmailNotificationConfig>
      persistentConfigMap;

  /**
   * Starts empty, so every type resolves to its default until panel data is set.
   */
  EmailNotificationConfigManager() {
    persistentConfigMap = new PersistentHashMap<>();
  }

  public EmailNotificationConfigManager(@NotNull LNElement element) {
    persistentConfigMap = new PersistentHashMap<>();
    loadFromElement(element);
  }

  @NotNull
  public EmailNotificationConfig getConfig(@NotNull EmailNotificationType notificationType) {
    // Runs under system IMDB read access and returns a new simple config built from the stored or
    // default values.
    return SystemDatabase.ensureReadAccessOnSystemIMDB(
        () -> getOrDefaultConfig(notificationType).toSimpleConfig());
  }

  @NotNull
  public Map<String, Object> getPanelData() {
    return SystemDatabase.ensureReadAccessOnSystemIMDB(
        () -> {
          var result = new HashMap<String, Object>();
          // All types' panel entries go into one flat map. If two types produced the same key, the
          // later type would overwrite the earlier one.
          for (var type : EmailNotificationType.values()) {
            result.putAll(getOrDefaultConfig(type).getPanelData());
          }
          return result;
        });
  }

  /**
   * Sets the panel-data for all {@link EmailNotificationType}s based on the given {@link
   * Map}.
   *
   * @param data A {@link Map} with the data for updating the configuration.
   */
  public void setPanelData(@NotNull Map<String, Object> data) {
    for (var type : EmailNotificationType.values()) {
      // If no config is stored, the default is inserted before it is updated. Otherwise the update
      // would go into a temporary default and be lost.
      var config = getOrDefaultConfig(type);
      persistentConfigMap.putIfAbsent(type, config);
      config.setPanelData(data);

      // The memory cache is invalidated on every call, even when the values did not change.
      if (config.getType() == EmailNotificationType.MEMORY) {
        // The configuration for memory usage notification was updated, we therefore have to
        // comply with the changed configuration and invalidate the cache for this value!
        ((ServerConfigCache) ServerConfig.getInstance()
            .getCacheContent())
            .invalidateIsEnableCriticalMemoryUsageMail();
      }
    }
  }

  // ServerConfigElement
  @Override
  @NotNull
  public LNElement getLNElement() {
    var root = new LNElement(elementName);
    // Only stored entries are written. Types that still use their default produce no element.
    for (var entry : persistentConfigMap.entrySet()) {
      var entryElement = new LNElement("EmailNotificationConfigEntry");
      entryElement.setAttribute("type", entry.getKey().toString());
      entryElement.addChild(entry.getValue().toLNElement());
      root.addChild(entryElement);
    }

    return root;
  }

  private void loadFromElement(LNElement managerElement) {
    LNElement root = managerElement.getChild(elementName);
    if (root != null) {
      for (LNElement configManagerEntryElement :
          root.getChildren("EmailNotificationConfigEntry")) {
        // An unknown type name throws here, so the rest of the file is not loaded.
        EmailNotificationType type =
            EmailNotificationType.valueOf(XMLUtil.getString(configManagerEntryElement, "type"));
        // An entry without a config child fails with NullPointerException instead of loading an
        // empty config.
        LNElement configElement =
            Objects.requireNonNull(configManagerEntryElement.getChild("EmailNotificationConfig"));
        persistentConfigMap.put(
            type, PersistentEmailNotificationConfig.createFromElement(type, configElement));
      }
    } else {
      // If there is no EmailNotificationConfigManager element, that possibly
      // means that we are trying to load a previously saved configuration.
      // Try to migrate it to new format...
      var serverConfigElement = managerElement.getChild("ServerConfig");
      // This migrates the older ServerConfig format. Only the memory notification is carried over.
      if (serverConfigElement != null) {
        var isActivated =
            XMLUtil.getBoolean(serverConfigElement, "enableCriticalMemoryMail", false);
        var recipients =
            XMLUtil.getString(serverConfigElement, "criticalMemoryUsageReceipients", "")
                .strip()
                .replace(" ", ";")
                .replaceAll(";+", ";");
        // Validation is off, so stored addresses that are no longer valid still load instead of
        // throwing.
        var memoryNotificationConfig =
            new PersistentEmailNotificationConfig(
                EmailNotificationType.MEMORY, isActivated, recipients, false);
        persistentConfigMap.put(EmailNotificationType.MEMORY, memoryNotificationConfig);
      }
    }
  }

  /**
   * Returns the {@link PersistentEmailNotificationConfig} for the given {@link EmailNotificationType} or a default one if none is stored.
   *
   * @param type The {@link EmailNotificationType} for which the {@link PersistentEmailNotificationConfig} is requested.
   * @return The stored {@link PersistentEmailNotificationConfig} for the given {@link EmailNotificationType}, otherwise a default one.
   */
  @NotNull
  private PersistentEmailNotificationConfig getOrDefaultConfig(
      @NotNull EmailNotificationType type) {
    return Optional.ofNullable(persistentConfigMap.get(type))
        .orElseGet(() -> PersistentEmailNotificationConfig.createDefault(type));
  }
}
