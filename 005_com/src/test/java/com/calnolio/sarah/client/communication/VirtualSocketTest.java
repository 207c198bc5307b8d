package com.calnolio.sarah.client.communication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.calnolio.lisa.web.shared.HTTPHost;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

/**
 * The login requests of {@link VirtualSocket}, as a server of the test's own receives them.
 */
class VirtualSocketTest {

    /** The password of a login goes in a header, not in the URL, which server and proxy logs record. */
    @Test
    void theLoginSendsThePasswordOutsideTheURL() throws Exception {
        AtomicReference<String> uri = new AtomicReference<>();
        AtomicReference<String> password = new AtomicReference<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            uri.set(exchange.getRequestURI().toString());
            password.set(exchange.getRequestHeaders().getFirst("password"));
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
        });
        server.start();
        try {
            VirtualSocket socket = new VirtualSocket(new HTTPHost("localhost", server.getAddress().getPort(), false),
                    new DefaultSarahConnectionController(), "LNFCResource");
            assertThrows(ServerException.class, () -> socket.login(Map.of("username", "Master", "password", "geheim 1")));
            assertEquals("/LNFCResource?username=Master", uri.get());
            assertEquals("geheim+1", password.get());
        } finally {
            server.stop(0);
        }
    }
}
