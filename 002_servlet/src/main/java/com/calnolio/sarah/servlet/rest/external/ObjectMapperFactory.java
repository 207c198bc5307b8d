package com.calnolio.sarah.servlet.rest.external;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.calnolio.lisa.io.ObjectMapperUtil;

import org.glassfish.hk2.api.Factory;

/**
 * Provides the ObjectMapper to use for de-/serializing requests and responses.
 */
public class ObjectMapperFactory implements Factory<ObjectMapper> {

    @Override
    public ObjectMapper provide() {
        // Every injection gets a new mapper with the shared default settings, so dispose has
        // nothing to release.
        return ObjectMapperUtil.createDefaultObjectMapper();
    }

    @Override
    public void dispose(ObjectMapper objectMapper) {
    }
}
