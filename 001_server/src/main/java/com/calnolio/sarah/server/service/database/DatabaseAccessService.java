package com.calnolio.sarah.server.service.database;

import ln.base_lang.SingletonExpectedService;

/**
 * <p>A Service wrapper to provide database access components.</p>
 * <p>
 * <p>Service implementors are supposed to return appropriate functionality components on request.</p>
 */
public interface DatabaseAccessService extends SingletonExpectedService {

        /**
         * @return The {@code EMailNotificationDatabaseAccess} instance.
         */
    EMailNotificationDatabaseAccess getEMailNotificationDatabaseAccess();

    /**
     * @return The {@code JobDatabaseAccess} instance.
     */
    JobDatabaseAccess getJobDatabaseAccess();

    /**
     * @return the {@code AdminDatabaseAccess} instance.
     */
    AdminDatabaseAccess getAdminDatabaseAccess();
}
