/*
 * Bundles the three database access objects behind one DatabaseAccessService; each is created once
 * in the constructor, and the getters return that same instance every time.
 */
package com.calnolio.sarah.database.service;

import com.calnolio.sarah.server.service.database.AdminDatabaseAccess;
import com.calnolio.sarah.server.service.database.DatabaseAccessService;
import com.calnolio.sarah.server.service.database.EMailNotificationDatabaseAccess;
import com.calnolio.sarah.server.service.database.JobDatabaseAccess;

public class SarahDatabaseAccessService implements DatabaseAccessService {

	private final EMailNotificationDatabaseAccess eMailNotificationAccess;
	private final JobDatabaseAccess				  jobAccess;
	private final AdminDatabaseAccess			  adminAccess;

	public SarahDatabaseAccessService() {
		// The concrete implementations are fixed here; the fields are final, so nothing replaces
		// them after construction.
		this.eMailNotificationAccess = new SarahEMailNotificationDatabaseAccess();
		this.jobAccess = new SarahJobDatabaseAccess();
		this.adminAccess = new SarahAdminDatabaseAccess();
	}


	@Override
	public EMailNotificationDatabaseAccess getEMailNotificationDatabaseAccess() {
		return this.eMailNotificationAccess;
	}

	@Override
	public JobDatabaseAccess getJobDatabaseAccess() {
		return this.jobAccess;
	}

	@Override
	public AdminDatabaseAccess getAdminDatabaseAccess() {
		return this.adminAccess;
	}
}
