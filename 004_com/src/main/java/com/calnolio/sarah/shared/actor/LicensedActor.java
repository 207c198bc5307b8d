package com.calnolio.sarah.shared.actor;

import com.calnolio.lisa.license.LicenseModule;

import java.util.EnumSet;

public interface LicensedActor {
    /**
     * @return the modules necessary for this actor
     */
    EnumSet<LicenseModule> getLicenseModule();
}
