/*
 * Supplies the builder that registers this client under the inherited component ID and creates it
 * through its no-argument constructor.
 */
package com.calnolio.sarah.client.start;

import com.calnolio.sarah.client.SarahClient;

import ln.application.spi.ApplicationComponentBuilder;
import ln.application.spi.DefaultApplicationComponentBuilder;

/**
 * The client's (LNFC) {@link SarahClient}.
 */
public class ModelClient extends SarahClient {

    public static ApplicationComponentBuilder createApplicationComponentBuilder() {
        return new DefaultApplicationComponentBuilder(APPLICATION_COMPONENT_ID, true, ModelClient::new);
    }
}
