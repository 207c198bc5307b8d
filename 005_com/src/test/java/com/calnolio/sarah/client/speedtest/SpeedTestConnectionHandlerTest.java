package com.calnolio.sarah.client.speedtest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class SpeedTestConnectionHandlerTest {

    /** A duplex connection that ends while the speed test waits for the server's answer releases the test. */
    @Test
    void endedConnectionFinishesTheWaitingTest() {
        AtomicInteger finished = new AtomicInteger();
        new SpeedTestConnectionHandler(finished::incrementAndGet, bytes -> { }, bytes -> { }).onDisconnect("connection");
        assertEquals(1, finished.get());
    }
}
