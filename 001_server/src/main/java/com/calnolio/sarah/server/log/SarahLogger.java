/*
 * Static helpers that turn server events into Logger calls with dotted action strings. The events
 * are start and stop, logins, file access, client-submitted log lists, timeouts and exceptions.
 * Each action starts with one of the public prefix constants and may add a model key, an
 * upper-cased user or client name and a category, so entries can be grouped by those parts.
 * Messages are wrapped with TextBlock.safeValueOf or Text.safeValueOf, or passed on as the given
 * Data. The class holds no state.
 */
package com.calnolio.sarah.server.log;

import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.lisa.log.LogEntry;
import com.calnolio.lisa.service.ServiceUtils;
import com.calnolio.lisa.spi.VersionService;
import com.calnolio.lisa.util.filehandling.FileUtil;
import com.calnolio.lisa.web.shared.AdminCredentials;
import com.calnolio.lisa.web.shared.Credentials;
import com.calnolio.lisa.web.shared.DatabaseCredentials;
import com.calnolio.sarah.server.misc.SarahPathes;
import com.calnolio.sarah.server.session.DatabaseUserSession;
import com.calnolio.sarah.server.session.LNFCSession;
import com.calnolio.sarah.server.session.LNSASession;
import com.calnolio.sarah.server.session.CalnoLioClientSession;

import java.io.File;
import java.io.IOException;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;
import ln.base_log.LogEntryIF;
import ln.base_log.Logger;
import ln.base_util.StringUtil;
import ln.imdb.TimeoutException;
import ln.imdb.string.ModelKey;
import ln.imdb.util.LockingException;

import org.jetbrains.annotations.NotNull;

/**
 * A fac&#231;ade with <b>static</b> methods for logging in Sarah.
 */
public class SarahLogger
{
	/**
	 * The constructor is private, so no instances can be made and only the static members are
	 * used.
	 */
	private SarahLogger()
	{
	}

	/**
	 * The trailing space in this prefix and in the Model prefixes separates them from the model
	 * key appended directly after. For example, LNFC_SESSION_LOGIN plus a key gives "Logins.LNFC "
	 * followed by the key.
	 */
	public static final String LNFC_SESSION_LOGIN = "Logins.LNFC ";
	public static final String ADMIN_SESSION_LOGIN = "Logins.SarahAdministrator";

	public static final String MODEL_SESSION_LOGIN_FAILED = "Logins.Failed.Model ";
	public static final String ADMIN_SESSION_LOGIN_FAILED = "Logins.Failed.SarahAdministrator";

	/**
	 * Client logs for {@link DatabaseUserSession}
	 */
	public static final String MODEL_SESSION_CLIENT_LOGS = "Clients.Model ";
	/**
	 * Client logs for {@link LNSASession}
	 */
	public static final String ADMIN_SESSION_CLIENT_LOGS = "Clients.SarahAdministrator";

	public static final String FILE_ACCESS_DOWNLOAD = "FileAccess.Download";
	public static final String FILE_ACCESS_FILE_FOUND = "FileAccess.Found";
	/**
	 * The space inside "Is Empty" is part of the action name.
	 */
	public static final String FILE_ACCESS_FILE_IS_EMPTY = "FileAccess.Is Empty";

	public static final String INFO_SERVER_STARTED = "Server Started";
	public static final String INFO_MODEL_RESTORE = "Model Restore";
	public static final String INFO_MODEL_BACKUP = "Model Backup";
	public static final String INFO_SESSION_TIMEOUT = "Session Timeout";
	public static final String INFO_DATABASE_TIMEOUT = "Database Timeout";
	public static final String INFO_TIMEOUT = "Timeout";
	public static final String INFO_WEBSTARTER_METAINFO_REQUEST = "MetaInfo Request";
	public static final String INFO_IO_EXCEPTION = "I/O-Exception";
	public static final String INFO_ILLEGAL_USER_ACTION = "Illegal UserAction";
	public static final String INFO_LOCKING_EXCEPTION = "Object Locking";

	public static void serverStarted()
	{
		// The JVM's maximum heap size is turned into a readable size string for the start message.
		String vmInfo = FileUtil.toReadableFilesizeString(Runtime.getRuntime().maxMemory());
		String serviceInfo = ServiceUtils.isLaunchedAsService() ? "service" : "application";
		Logger.info(INFO_SERVER_STARTED, TextBlock.safeValueOf("Sarah started as " + serviceInfo + " - " + VersionService.getSoftwareVersion()
				+ ": " + SarahPathes.getInstance().getCurrentVersion() + " - JVM - " + System.getProperty("java.version") + " "
				+ System.getProperty("os.arch")
				+ " - Memory: " + vmInfo));
	}

	public static void serverStopped()
	{
		String serviceInfo = ServiceUtils.isLaunchedAsService() ? "service" : "application";
		// The stop message reuses INFO_SERVER_STARTED as its action, so start and stop entries
		// share one action and differ only in message text. The stop message also has no memory
		// figure.
		Logger.info(INFO_SERVER_STARTED, TextBlock.safeValueOf("Sarah stopped as " + serviceInfo + " - " + VersionService.getSoftwareVersion()
				+ ": " + SarahPathes.getInstance().getCurrentVersion() + " - JVM - " + System.getProperty("java.version") + " "
				+ System.getProperty("os.arch")));
	}

	public static void loginFailed(String client, Credentials credentials, Exception e)
	{
		// Any credentials that are not AdminCredentials are cast to DatabaseCredentials to get the
		// model key, so any other type throws ClassCastException.
		if (credentials instanceof AdminCredentials)
		{
			Logger.log(ADMIN_SESSION_LOGIN_FAILED, TextBlock.safeValueOf("Login failed for " + credentials.getUserName().stringValue() + "\nClient "
					+ client), e);
		}
		else
		{
			Logger.log(MODEL_SESSION_LOGIN_FAILED + ((DatabaseCredentials) credentials).getModelKey(),
					TextBlock.safeValueOf("Login failed for " + credentials.getUserName().stringValue() + "\nClient "
							+ client), e);
		}
	}

	public static void login(String client, CalnoLioClientSession clientSession)
	{
		// The admin action is the prefix, a dot and the upper-cased user name. An LNFCSession is
		// cast to DatabaseUserSession to get its model key. Any other session type ends in the
		// RuntimeException below.
		if (clientSession instanceof LNSASession)
		{
			Logger.log(ADMIN_SESSION_LOGIN + "." + clientSession.getSessionUser().getName().toUpperCase(),
					TextBlock.safeValueOf("Login for Client " + client));
		}
		else if (clientSession instanceof LNFCSession)
		{
			Logger.log(LNFC_SESSION_LOGIN + ((DatabaseUserSession) clientSession).getModelKey().toString() + "."
					+ clientSession.getSessionUser().getName().toUpperCase(),
					TextBlock.safeValueOf("Login for Client " + client));
		}
		else
		{
			throw new RuntimeException("unknown Northwind client session type: " + clientSession.getClass().getSimpleName());
		}
	}

	public static void fileIsEmpty(String file)
	{
		Logger.log(FILE_ACCESS_FILE_IS_EMPTY, Text.safeValueOf(file));
	}

	public static void fileFound(String file)
	{
		// Platform separators are turned into "/" so the prefix check and the splits below work
		// the same on every OS.
		String fileModified = StringUtil.replace(file, File.separator, "/");

		String action;
		if (fileModified.startsWith("download"))
		{
			// This drops "download" and the one character after it. For "download/app/setup.jar",
			// fileModified becomes "app/setup.jar" and the action becomes
			// "FileAccess.Download.app.setup_jar". Dots turn into underscores first and slashes
			// into dots second, so the message is "Downloaded: app/setup.jar".
			fileModified = fileModified.substring("download".length() + 1);
			action = FILE_ACCESS_DOWNLOAD + "." + StringUtil.replace(StringUtil.replace(fileModified, ".", "_"), "/", ".");
			fileModified = "Downloaded: " + fileModified;
		}
		else
		{
			action = FILE_ACCESS_FILE_FOUND;
		}

		Logger.log(action, Text.safeValueOf(fileModified));
	}

	public static void modelClientLog(ModelKey modelKey, Name clientName, List<LogEntryIF> clientLogList)
	{
		// The action base is built once per call, and each entry appends its own category.
		String actionBase = MODEL_SESSION_CLIENT_LOGS + modelKey + "." + clientName.stringValue().toUpperCase();
		for (LogEntryIF clientLogEntry : clientLogList)
		{
			String action = actionBase + "." + clientLogEntry.getCategory();
			// Entries that are not LogEntry instances are skipped. Matching entries are created
			// again under the new action, keeping their message and element.
			if (clientLogEntry instanceof LogEntry)
			{
				LogEntry clientLog = (LogEntry) clientLogEntry;
				Logger.log(LogEntry.create(action, clientLog.getMessage(), clientLog.getElement()));
			}
		}
	}

	public static void adminClientLog(Name clientName, List<LogEntryIF> clientLogList)
	{
		for (LogEntryIF clientLogEntry : clientLogList)
		{
			// Unlike modelClientLog, every entry is logged at info whatever its concrete type, and
			// only its message is kept. This prefix has no trailing space, so a dot is put before
			// the name.
			Logger.info(ADMIN_SESSION_CLIENT_LOGS + "." + clientName.stringValue().toUpperCase() + "." + clientLogEntry.getCategory()
					, clientLogEntry.getMessage());
		}
	}

	public static void infoModelRestore(@NotNull Data data)
	{
		Logger.info(INFO_MODEL_RESTORE, data);
	}

	public static void infoModelBackup(@NotNull Data data)
	{
		Logger.info(INFO_MODEL_BACKUP, data);
	}

	public static void infoSessionTimeout(@NotNull Data data)
	{
		Logger.info(INFO_SESSION_TIMEOUT, data);
	}

	public static void infoDatabaseTimeout(@NotNull Data data)
	{
		Logger.info(INFO_DATABASE_TIMEOUT, data);
	}

	public static void infoModelAccess(ModelKey key, @NotNull Data data)
	{
		Logger.info("Model Access Logging." + key, data);
	}

	public static void infoTimeout(TimeoutException e)
	{
		// The message is always the fixed text "Timeout", and the details come only from the
		// exception.
		Logger.info(INFO_TIMEOUT, Text.valueOf(INFO_TIMEOUT), e);
	}

	public static void infoMetaInfoRequested(@NotNull Data data)
	{
		Logger.info(INFO_WEBSTARTER_METAINFO_REQUEST, data);
	}

	public static void infoIOException(String handler, IOException e)
	{
		// The handler name is added to the action. The message repeats the exception's class and
		// text, so the entry reads without the stack trace.
		Logger.info(INFO_IO_EXCEPTION + "." + handler, TextBlock.safeValueOf(e.getClass().getName() + ": " + e.getMessage()), e);
	}

	public static void infoIllegalUserAction(ModelKey modelKey, Name name, IllegalUserActionException ex)
	{
		Throwable cause = ex.getCause();
		// The cause is logged as the throwable when present, otherwise the exception itself. The
		// message always comes from ex.getMessageData().
		Logger.info(INFO_ILLEGAL_USER_ACTION + "." + modelKey + "." + name.stringValue(), ex.getMessageData(), cause != null ? cause : ex);
	}

	public static void infoLockingException(ModelKey modelKey, Name name, LockingException e)
	{
		Logger.info(INFO_LOCKING_EXCEPTION + "." + modelKey + "." + name.stringValue(), e.getMessageData(), e);
	}
}
