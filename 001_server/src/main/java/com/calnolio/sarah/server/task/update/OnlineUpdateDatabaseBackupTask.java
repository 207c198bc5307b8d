package com.calnolio.sarah.server.task.update;

import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.sarah.server.jobsystem.JobExecutionException;

/**
 * Backs up the database during an online update.
 */
@FunctionalInterface
public interface OnlineUpdateDatabaseBackupTask
{
	/**
	 * Executes the database backup.
	 *
	 * @throws JobExecutionException if the database could not be backed up.
	 * @throws UserAbortedException if the task was aborted by the user.
	 */
	void execute(final Updater updater) throws JobExecutionException, UserAbortedException;
}
