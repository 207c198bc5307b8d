package com.calnolio.sarah.server.config.authentication;

import com.calnolio.sarah.server.changeevent.SystemChangeEventInfo;
import com.calnolio.sarah.shared.config.authentication.ExternalAuthenticationClientConfiguration;
import com.calnolio.sarah.shared.misc.ExternalAuthenticationType;

import java.util.List;
import java.util.Map;

import ln.imdb.Persistent;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Interface for external authentication configurations.
 */
@Persistent
public interface ExternalAuthenticationConfig {

    /**
     * Gets the external authentication type defined in sarah.
     *
     * @return type of the authentication
     */
    ExternalAuthenticationType getType();

    /**
     * Checks if configuration data is complete and valid.
     *
     * @return {@code true} if the configuration is complete
     */
    boolean configValid();

    /**
     * Performs deinitialization/cleanup if necessary
     */
    void cleanUp();

    /**
     * Writes the configuration values to the XML.
     *
     * @param element
     *         name of the element
     * @return root element
     */
    LNElement getLNElement(String element);

    /**
     * Adds the configuration data to the admin panel.
     *
     * @param panelData
     *         the admin panel data
     */
    void fillPanelData(Map<String, Object> panelData);

    /**
     * Gets the specific configuration for the client.
     *
     * @return configuration via rest service.
     */
    ExternalAuthenticationClientConfiguration getRestConfig();

    /**
     * Calculates the changes between the authentication config of this instance and the given one.
     * <p>
     * This will calculate each difference between {@code this} and the given one.
     * </p>
     *
     * @param other
     *         to compare with
     * @param changeEventId
     *         of the new upcoming events
     * @return change event details of the changed values or {@code empty} if no changes are given
     */
    @NotNull List<SystemChangeEventInfo> calculateChanges(@Nullable ExternalAuthenticationConfig other, long changeEventId);

    /**
     * Adds additional status information to provided string.
     *
     * @param message
     *         contains status already
     * @return provided string with additional status
     */
    @NotNull String addStatusTo(@NotNull String message);
}
