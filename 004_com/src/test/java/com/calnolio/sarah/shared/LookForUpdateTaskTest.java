/*
 * Checks that LookForUpdateTask reports a failed connection when its update server is a local port
 * with nothing listening. The test expects execute to return normally and to record the failure,
 * because any exception thrown by execute would fail the test.
 */
package com.calnolio.sarah.shared;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.lisa.RelLCPhase;
import com.calnolio.lisa.license.InstallationInfo;
import com.calnolio.lisa.license.License;
import com.calnolio.lisa.license.LicenseType;
import com.calnolio.lisa.license.SwUpdatePolicy;
import com.calnolio.lisa.util.SoftwareVersion;
import com.calnolio.lisa.web.client.ProxyConfig;
import com.calnolio.lisa.web.shared.HTTPHost;

import java.net.ServerSocket;
import java.util.Map;
import java.util.Set;

import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;
import ln.base_data.time.point.Date;
import ln.base_data.time.point.UTC_MS;

import org.junit.jupiter.api.Test;

/**
 * An update server that can't be reached: the task ends with a failed connection.
 */
class LookForUpdateTaskTest {

    @Test
    void anUnreachableUpdateServerEndsInAFailedConnection() throws Exception {
        // Binding to port 0 lets the operating system pick a free port, and the try block closes
        // the socket again, so nothing listens on that port afterwards.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // A full-version license with the GA update policy, built only so that the task can be
        // constructed.
        License license = new License(LicenseType.FULL_VERSION, Set.of(), Set.of(), Map.of(), TextBlock.valueOf("Test GmbH"), Text.valueOf("C-1"),
                Text.valueOf("S-1"), UTC_MS.valueOf(2026, 1, 1, 0, 0, 0), UTC_MS.valueOf(2030, 12, 31, 0, 0, 0), false, false, false,
                SwUpdatePolicy.GA, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1);
        // The host is localhost at the port freed above, so the task's request finds no server.
        LookForUpdateTask task = new LookForUpdateTask(new HTTPHost("localhost", port, false), new ProxyConfig(),
                new SoftwareVersion(10, 0, 0, 1, Date.valueOf(2020, 1, 1), RelLCPhase.GA), license,
                new InstallationInfo("computer", "installation", "os", "manager"), null, false);

        task.execute();
        // The failure shows only through this flag, read after execute has finished.
        assertTrue(task.isConnectionFailed());
    }
}
