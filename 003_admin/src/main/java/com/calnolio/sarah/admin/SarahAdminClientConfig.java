/*
 * Configuration of the admin client, stored in samconfig.xml. The constructor is private, so an
 * instance is made only through the supplier handed to the component builder, and getInstance
 * casts whatever application config instance is registered globally.
 */
package com.calnolio.sarah.admin;

import com.calnolio.lisa.config.FileApplicationConfig;
import com.calnolio.program.ProgramEnvironment;
import com.calnolio.sarah.client.config.SarahClientConfig;

import ln.application.spi.ApplicationComponentBuilder;
import ln.application.spi.DefaultApplicationComponentBuilder;

import org.jetbrains.annotations.NotNull;

public class SarahAdminClientConfig extends SarahClientConfig {
    public static SarahAdminClientConfig getInstance() {
        return (SarahAdminClientConfig) FileApplicationConfig.getApplicationConfigInstance();
    }

    private SarahAdminClientConfig(@NotNull ProgramEnvironment programEnvironment) {
        super("samconfig.xml", programEnvironment);
    }

    @SuppressWarnings("SameParameterValue")
    public static ApplicationComponentBuilder createApplicationComponentBuilder(@NotNull ProgramEnvironment programEnvironment) {
        return new DefaultApplicationComponentBuilder(APPLICATION_COMPONENT_ID, true, () -> new SarahAdminClientConfig(programEnvironment));
    }
}
