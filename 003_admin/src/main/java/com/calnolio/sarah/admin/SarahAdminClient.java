package com.calnolio.sarah.admin;

import com.calnolio.sarah.client.SarahClient;

import ln.application.spi.ApplicationComponentBuilder;
import ln.application.spi.DefaultApplicationComponentBuilder;

/**
 * The {@link SarahClient} of the admin client: it opens the first application frame once the
 * application runs and switches the frames on login and logoff, through the
 * {@link SarahAdminClientUIController}.
 */
public final class SarahAdminClient extends SarahClient {

    /**
     * Private, so the instance comes only from the builder's supplier.
     */
    private SarahAdminClient() {
    }

    public static ApplicationComponentBuilder createApplicationComponentBuilder() {
        // Started eagerly, so it listens for the RUNNING state that opens the first frame.
        return new DefaultApplicationComponentBuilder(APPLICATION_COMPONENT_ID, true, SarahAdminClient::new);
    }
}
