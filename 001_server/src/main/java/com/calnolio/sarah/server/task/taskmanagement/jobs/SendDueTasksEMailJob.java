/*
 * Job that e-mails due-task notifications for each selected database, with one child log per
 * database. For every model key it loads the base IMDB and the user meta data IMDB for execution.
 * It then runs an anonymous MyTaskReadAccess on the base IMDB's database access executor. The
 * activation check and the summary logging come from the inherited execute.
 */
package com.calnolio.sarah.server.task.taskmanagement.jobs;

import com.calnolio.lisa.widgets.processlogger.ProcessLogger;
import com.calnolio.sarah.server.jobsystem.JobExecutionException;
import com.calnolio.sarah.server.modelaccess.DatabaseUtils;
import com.calnolio.sarah.server.modelaccess.IMDBManager;
import com.calnolio.sarah.server.service.database.EMailNotificationDatabaseAccess;
import com.calnolio.sarah.server.task.taskmanagement.JobResult;
import com.calnolio.user.database.model.UserUtil;

import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.imdb.ModuleIMDB;
import ln.imdb.string.ModelKey;
import ln.mail.MailRecipient;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SendDueTasksEMailJob extends AbstractSendEMailNotificationsJob {

     public SendDueTasksEMailJob(Map<String, Object> executionParams, @NotNull Data jobName,
			 		@Nullable List<JobResult> formerJobResults) {
    	super(executionParams, jobName, formerJobResults);
	}

	@Override
    public Void call() throws Exception {
        final ProcessLogger logger = getLogger().logProcess(UIText.DE("Versenden der fälligen Aufgaben"));

        for (ModelKey modelKey : getModelKeys()) {
            final ModuleIMDB baseIMDB = IMDBManager.instance().getBaseIMDB(modelKey);
            // The base and the user meta data IMDB of the same model key are loaded for execution
            // before the read access is handed to the base IMDB's executor.
            DatabaseUtils.loadIMDBForExecution(baseIMDB);
            DatabaseUtils.loadIMDBForExecution(IMDBManager.instance().getIMDB(modelKey, UserUtil.USER_META_DATA_MODULE_ID));
            MyTaskReadAccess readAccess = new MyTaskReadAccess(logger.logProcess(modelKey.getName())) {
                @Override
				@NotNull
                protected Map<List<MailRecipient>, Long> sendEMailNotifications(ProcessLogger logger) throws JobExecutionException {
                    // Only this delegation differs from SendReminderEMailJob; the returned map
                    // feeds the summary that execute logs.
                    return EMailNotificationDatabaseAccess.get().sendTaskNotifications(logger);
                }
            };
            baseIMDB.getDatabaseAccessExecutor().execute(readAccess);
        }

        return null;
    }
}
