/*
 * Sends the static system stats plugin's report through RestDataOutputter to a small HTTP receiver
 * that the test starts on a free local port. The receiver records each request's Authorization
 * header and body and answers with a status the test can change. The first report is checked for
 * its Basic authorization, serial id and build day. Repeated 500 answers must then end in
 * HealthCheckException.
 */
package com.calnolio.sarah.server.healthcheck;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.healthcheck.exception.HealthCheckException;
import com.calnolio.healthcheck.rest.HealthCheckRestTransmitterImpl;
import com.calnolio.lisa.spi.VersionService;
import com.calnolio.sarah.server.healthcheck.header.ServerHealthCheckHeader;
import com.calnolio.sarah.server.healthcheck.plugins.StaticSystemStatsHealthCheckPlugin;
import com.calnolio.sarah.shared.healthcheck.output.RestDataOutputter;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/**
 * A health-check run of the server's static system stats plugin goes, as the REMOTE output does, to the
 * collector URL of the configuration: here a small receiver of the test on this machine.
 */
class RemoteHealthCheckReportTest {

    @Test
    void staticStatsReportReachesTheCollectorAndRepeatedRefusalsStopTheReports() throws Exception {
        // Copy-on-write lists, because the receiver's handler runs on the server's threads while
        // the test reads them.
        List<String> authorizations = new CopyOnWriteArrayList<>();
        List<String> bodies = new CopyOnWriteArrayList<>();
        // The status the receiver answers with, 200 until the test switches it.
        AtomicInteger status = new AtomicInteger(200);
        // Port 0 lets the system pick a free port, which is read back from getAddress for the URL.
        HttpServer collector = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        collector.createContext("/collect", exchange -> {
            authorizations.add(exchange.getRequestHeaders().getFirst("Authorization"));
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // -1 means the answer has no body.
            exchange.sendResponseHeaders(status.get(), -1);
            exchange.close();
        });
        collector.start();
        try {
            RestDataOutputter outputter = new RestDataOutputter(VersionService.getSoftwareVersion(), 5000, 100,
                    "http://localhost:" + collector.getAddress().getPort() + "/collect", new HealthCheckRestTransmitterImpl(null, null));
            StaticSystemStatsHealthCheckPlugin plugin = new StaticSystemStatsHealthCheckPlugin();
            // Fails the test when the plugin yields no data.
            JsonNode stats = plugin.generateHealthCheckData().orElseThrow();
            outputter.outputData(plugin.getType(), new ServerHealthCheckHeader("host", "S-1", "uuid", 1L, 2L, plugin.getVersion(), 1L), stats);

            // Exactly one body must already have arrived when the call returns.
            assertEquals(1, bodies.size());
            assertTrue(authorizations.get(0).startsWith("Basic "), authorizations.get(0));
            // The body is a JSON array, and its first element is the report.
            JsonNode report = new ObjectMapper().readTree(bodies.get(0)).get(0);
            assertEquals("S-1", report.get("serialId").asText());
            // the version and build day of the build, not a day that can't be told
            JsonNode version = report.get("data").get("calnolio").get("Version");
            // BuildDay must be day, month and a four-digit year separated by dots, with day and
            // month of one or two digits.
            assertTrue(version.get("BuildDay").asText().matches("\\d{1,2}\\.\\d{1,2}\\.\\d{4}"), version.toString());

            // a collector that keeps refusing ends in the exception on which the manager stops the plugins
            status.set(500);
            // The exception has to come within ten attempts.
            assertThrows(HealthCheckException.class, () -> {
                for (int i = 0; i < 10; i++) {
                    outputter.outputData(plugin.getType(), new ServerHealthCheckHeader("host", "S-1", "uuid", 1L, 2L, 1, 1L), stats);
                }
            });
        } finally {
            // Stopped in finally, so the receiver shuts down even when an assertion fails; 0 means
            // no wait for open exchanges.
            collector.stop(0);
        }
    }
}
