package com.calnolio.sarah.client.start;

import com.calnolio.lisa.license.License;
import com.calnolio.lisa.license.LicenseModule;
import com.calnolio.lisa.license.LicenseType;
import com.calnolio.lisa.license.LicensingResult;
import com.calnolio.lisa.license.SwUpdatePolicy;
import com.calnolio.lisa.license.activation.LicensingState;
import com.calnolio.sarah.server.license.LicenseController;
import com.calnolio.sarah.servlet.start.SarahServerStart;

import java.util.Collections;
import java.util.EnumSet;

import ln.application.Application;
import ln.application.ApplicationState;
import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;
import ln.base_data.time.point.UTC_MS;

/**
 * A test's server that begins behind the licence check by the test's own call: it starts as
 * {@link SarahServerStart} does, then hands the licence controller an activated licensing result, as
 * a licensing server's answer would. Only tests start it ({@link ServerProcess#startLicensed}).
 */
public final class LicensedServer {

    public static void main(String[] args) throws Exception {
        SarahServerStart.main(args);
        while (Application.getApplicationState() != ApplicationState.RUNNING) {
            Thread.sleep(100);
        }
        License license = new License(LicenseType.FULL_VERSION, EnumSet.allOf(LicenseModule.class), Collections.emptySet(),
                Collections.emptyMap(), TextBlock.valueOf("Test GmbH"), Text.valueOf("C-1"), Text.valueOf("S-1"),
                UTC_MS.valueOf(2026, 1, 1, 0, 0, 0), UTC_MS.valueOf(2030, 12, 31, 0, 0, 0), false, false, true,
                SwUpdatePolicy.GA, 10, 10, 10, 10, 50, 10, 10, 10, 10, 10);
        LicenseController.getInstance().apply(new LicensingResult(license, 1, LicensingState.ACTIVATED, null, null));
        System.out.println("LICENSED " + LicenseController.getInstance().getLicensingState());
    }
}
