/*
 * Checks that a web service configuration with no mapping children comes back with empty HTTP and
 * WebSocket mapping lists. The configuration is written to an element and read again inside a
 * write access on a test database.
 */
package com.calnolio.sarah.server.config.webservice;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calnolio.sarah.server.config.TestDatabase;
import com.calnolio.sarah.shared.webservice.WebServiceType;

import ln.xml.LNElement;

import org.junit.jupiter.api.Test;

/**
 * A web service's settings are saved as an element and loaded from it again.
 */
class WebServiceConfigTest
{
    @Test
    void aServiceWithoutMappingsIsLoadedWithoutMappings() throws Exception
    {
        TestDatabase.inWriteAccess("web_service_config_test", () -> {
            LNElement element = new LNElement("WebServiceConfig");
            element.setAttribute("type", WebServiceType.CALNOLIO_WEB.name());
            element.setAttribute("port", "8443");
            element.setAttribute("installationId", "a1");

            // Reads the hand-built element, writes it back and reads that, so the written form is
            // what gets tested.
            WebServiceConfig loaded = new WebServiceConfig(new WebServiceConfig(element).getLNElement());

            assertEquals(0, loaded.httpMappings().size());
            assertEquals(0, loaded.webSocketMappings().size());
            return null;
        });
    }
}
