package com.calnolio.sarah.server.service.database;

import com.calnolio.lisa.util.interrupt.UserAbortedException;

import java.sql.SQLException;
import java.util.Collection;
import java.util.ServiceLoader;
import java.util.function.Supplier;

import ln.base_data.num.Int32;
import ln.base_data.text.NameData;
import ln.base_lang.ServiceProvider;

/**
 * <p>A provider for services to do database accesses from outside of session context.</p>
 * <p>
 * This component provides functionality required for administrative tasks</p>
 */
public interface AdminDatabaseAccess {

    /**
     * Provides an unified entry point to this component.
     *
     * @return The component instance.
     */
    static AdminDatabaseAccess get() {
        // The ServiceLoader is wrapped in a Supplier so ServiceProvider decides when to build it.
        // It uses this interface's class loader to find DatabaseAccessService implementations.
        Supplier<ServiceLoader<?>> serviceLoader = () -> ServiceLoader.load(DatabaseAccessService.class, AdminDatabaseAccess.class.getClassLoader());
        DatabaseAccessService databaseAccessService = ServiceProvider.getService(DatabaseAccessService.class, serviceLoader);

        // The returned instance comes from whichever service ServiceProvider resolves for each
        // call.
        return databaseAccessService.getAdminDatabaseAccess();
    }

    void filterPersistentChangeEvents() throws SQLException, UserAbortedException;

    Collection<Int32> getModuleIDs();

    NameData getIdentifiableName(long identifiableId);
}
