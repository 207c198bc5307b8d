package com.calnolio.sarah.shared.datamodel.user;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.calnolio.lisa.io.ObjectMapperUtil;

import java.io.IOException;

import ln.base_log.Logger;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

/**
 * Utility class to create 'PasswordSecurityValidationContainers' from json-Strings and vice versa.
 */
public final class PasswordSecurityConverter {

    /**
     * Converts the given {@link PasswordSecurityValidationContainer} to a json string.
     *
     * @param validationContainer the container to convert; its
     *                            {@link com.calnolio.user.shared.datamodel.PasswordSecurityConfiguration}
     *                            and {@link com.calnolio.user.shared.datamodel.UserInfo} must be set
     * @return the converted {@link PasswordSecurityValidationContainer} string
     * @throws JsonProcessingException if the container could not be converted to a json string
     * @throws IllegalArgumentException if a member of the container is not set
     */
    @NotNull
    public static String toJsonString(final @NotNull PasswordSecurityValidationContainer validationContainer)
            throws JsonProcessingException {
        //throw an exception if some members of the container are not set
        if (validationContainer.getPasswordSecurityConfiguration() == null) {
            // Checked before writing, so a container that validatePassword would reject after
            // fromJson is never serialized.
            throw new IllegalArgumentException("member passwordSecurityConfiguration is null");
        }
        if (validationContainer.getUserInfo() == null) {
            throw new IllegalArgumentException("member userInfo is null");
        }

        // A fresh mapper is created for every call. The finally clears its type cache whether
        // writing succeeds or throws.
        final ObjectMapper objectMapper = ObjectMapperUtil.createDefaultObjectMapper();
        try {
            //convert to json string and return it
            return objectMapper.writeValueAsString(validationContainer);
        } finally {
            // Clear the type factory's internal cache.
            objectMapper.getTypeFactory().clearCache();
        }
    }

    /**
     * Creates a {@link PasswordSecurityValidationContainer} from a given json string and returns the container.
     *
     * @param json the json string to transform
     * @return the PasswordSecurityValidationContainer
     * @throws IOException if the json string could not be parsed
     */
    @NotNull
    public static PasswordSecurityValidationContainer fromJson(final @NotNull String json) throws IOException {
        // Members are not checked on reading, so the returned container may hold nulls.
        // validatePassword then throws IllegalStateException.
        final ObjectMapper objectMapper = ObjectMapperUtil.createDefaultObjectMapper();
        try {
            //convert json string to container object
            return objectMapper.readValue(json, PasswordSecurityValidationContainer.class);
        } catch (IOException e) {
            // Logs, then rethrows the same exception so the caller still sees the parse failure.
            Logger.fatal(Text.valueOf("Could not parse json string to create PasswordSecurityForValidationContainer"), e);
            throw e;
        } finally {
            // Clear the type factory's internal cache.
            objectMapper.getTypeFactory().clearCache();
        }
    }
}
