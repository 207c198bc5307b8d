package com.calnolio.sarah.server.config;

import com.calnolio.lisa.application.installation.InstallationApplicationPathes;
import com.calnolio.lisa.util.development.DevelopmentServiceUtil;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.sarah.server.misc.SarahPathes;
import com.calnolio.singleinstance.SingleInstance;
import com.calnolio.singleinstance.SingleInstanceManager;

import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.io.IOException;
import java.nio.file.Path;

import ln.application.Application;
import ln.application.ApplicationState;
import ln.application.ApplicationStateListener;
import ln.base_data.Data;
import ln.base_data.text.Text;
import ln.base_log.Logger;
import ln.ui_x.XWindow;

public class ApplicationLockManager implements ApplicationStateListener
{

	private SingleInstance singleInstance = null;

	/**
	 * Initialize and check if it is the only instance.
	 *
	 * @param state the application state that is used to decide what should be done.
	 */
	@Override
	public void applicationStateChanged(ApplicationState state)
	{
		// The lock is acquired only once. A repeated CONFIGURING while a lock is held does
		// nothing.
		if (state == ApplicationState.CONFIGURING && singleInstance == null)
		{
			acquireLockOrShutdown();
		}
		else if (state == ApplicationState.DISPOSING)
		{
			releaseSingleInstance(singleInstance);
		}
	}

	/**
	 * Acquire the single instance lock or shut down the application.
	 */
	public void acquireLockOrShutdown()
	{
		singleInstance = acquireSingleInstance();
	}

	private SingleInstance acquireSingleInstance()
	{
		final SingleInstance si;

		try
		{
			// Determine path to store the single instance locking files
			Path basePath;
			if (DevelopmentServiceUtil.isDevelopmentEnvironment())
				basePath = SarahPathes.getInstance().getCurrentVersionDir().toPath();
			else
				basePath = InstallationApplicationPathes.getInstance().getInstallationDir();

			// Development runs keep their lock files under the current version directory and
			// installations under the installation directory, so the two do not share a lock.
			si = SingleInstanceManager.initSingleInstance(basePath, System.err::println);
		}
		catch (IOException ioe)
		{
			// This wraps the IOException unchecked so applicationStateChanged need not declare it.
			throw new IllegalStateException(ioe); // Rethrow
		}

		// Check if another instance already holds the lock
		if (!si.isLocal())
		{
			// This application is locked, shutdown
			String errorMessage = "CalnoLio.Financial OLAP Server already running!";
			// The dialog is attempted only when a display exists. HeadlessException is still
			// caught.
			if (!GraphicsEnvironment.isHeadless())
			{
				try
				{
					LNOptionPane.showErrorMessage((XWindow) null, (Data) Text.valueOf("Error"), (Data) Text.valueOf(errorMessage));
				}
				catch (HeadlessException he)
				{
					// ignored, the error message is printed to System.err below
				}
			}

			// Close opened lock of single instance
			try
			{
				// This process's lock handle is closed before shutdown; a failure is only printed.
				si.destroy();
			}
			catch (IOException ioException)
			{
				System.err.println("SingleInstance could not b destroyed. Reason was: " + ioException.getMessage());
			}

			System.err.println("Error: " + errorMessage);
			// Exit status 1 marks the duplicate start.
			Application.shutdown(1);
		}
		return si;
	}

	private void releaseSingleInstance(SingleInstance si)
	{
		try
		{
			if (!si.isLocal())
				throw new IllegalStateException("Single instance is not local!");
			// Only a local lock is destroyed. A non-local one raises IllegalStateException, which
			// is not caught here; an IOException is logged as fatal, not rethrown.
			si.destroy();
		}
		catch (IOException ioException)
		{
			Logger.fatal(ioException);
		}
	}
}
