package com.calnolio.sarah.server.config;

import com.calnolio.lisa.license.License;
import com.calnolio.sarah.server.license.LicenseController;
import com.calnolio.sarah.server.service.database.AdminDatabaseAccess;

import ln.application.spi.ApplicationComponentBuilder;
import ln.application.spi.DefaultApplicationComponentBuilder;
import ln.base_data.text.NameData;

import calnolio.api.dashboard.fidataaccess.EmptyExternalAccessManager;
import calnolio.api.dashboard.fidataaccess.ExternalAccessManager;

import org.jetbrains.annotations.NotNull;

/**
 * External access manager of the sarah server. It provides the license and resolves
 * identifiable names through the admin db access.
 */
public class SarahServerExternalAccessManager extends EmptyExternalAccessManager {

    private AdminDatabaseAccess adminDatabaseAccess;

    /**
     * The constructor is private, so instances come only from the builder below.
     */
    private SarahServerExternalAccessManager()
    {
        super();
    }

    /**
     * Creates an application component builder for the {@link SarahServerExternalAccessManager}.
     * <p/>
     * @return a builder object for the {@link SarahServerExternalAccessManager}.
     */
    public static ApplicationComponentBuilder
    createApplicationComponentBuilder()
    {
        return new DefaultApplicationComponentBuilder(
                APPLICATION_COMPONENT_ID, false, SarahServerExternalAccessManager::new);
    }

    @NotNull
    @Override
    public License getLicense() {
        // The license is fetched from the LicenseController singleton on every call.
        return LicenseController.getInstance().getLicense();
    }

    @Override
    public NameData getIdentifiableName(ExternalAccessManager.IdentifiableKey key, long id) {
        // The access is looked up lazily on first use, and again after each stop preparation
        // clears it.
        if (adminDatabaseAccess == null) {
            adminDatabaseAccess = AdminDatabaseAccess.get();
        }
        return adminDatabaseAccess.getIdentifiableName(id);
    }

    @Override
    protected void executePrepareStop() {
        super.executePrepareStop();
        // The field is cleared so that the next lookup after a restart fetches a fresh
        // AdminDatabaseAccess.
        adminDatabaseAccess = null;
    }
}
