package com.calnolio.sarah.client.apps;

import com.calnolio.common.ide.external.IDECommunicationHandler;
import com.calnolio.sarah.client.sections.project.AbstractIDECommunicationApplicationComponent;

import java.io.IOException;

import ln.application.spi.ApplicationComponentBuilder;
import ln.application.spi.DefaultApplicationComponentBuilder;
import ln.base_data.other.UUID;
import ln.base_log.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * An application component, which handles the connection with the IDE.
 */
public class SarahClientIDECommunicationHandlerApplicationComponent extends AbstractIDECommunicationApplicationComponent {

    /**
     * Hidden constructor.
     *
     * @param port the port for socket communication.
     * @param uuid the client id.
     */
    private SarahClientIDECommunicationHandlerApplicationComponent(int port, final @NotNull UUID uuid) {
        super(port, uuid);
    }

    /**
     * Creates an {@link ApplicationComponentBuilder} for an IDE communication handler.
     *
     * @param port the port.
     * @param uuid the client id.
     * @return the application component builder.
     */
    public static ApplicationComponentBuilder createApplicationComponentBuilder(int port, final @NotNull UUID uuid) {
        // The component is created lazily by the supplier with the given port and client id.
        return new DefaultApplicationComponentBuilder(APPLICATION_COMPONENT_ID, true,
                () -> new SarahClientIDECommunicationHandlerApplicationComponent(port, uuid));
    }

    @Override
    protected @NotNull IDECommunicationHandler createSocketCommunicationHandler(final int port, UUID uuid) {
        try {
            final SarahClientIDESocketCommunicationHandler handler = new SarahClientIDESocketCommunicationHandler(port);
            // The client id is sent first, before the communication thread starts.
            handler.sendPacket(uuid);
            handler.startCommunicationThread();
            return handler;
        } catch (final IOException e) {
            // A setup failure is logged as fatal and the no-op handler is returned, so the caller
            // always gets a handler.
            Logger.fatal(e);
        }
        return IDECommunicationHandler.NO_COMMUNICATION_HANDLER;
    }
}
