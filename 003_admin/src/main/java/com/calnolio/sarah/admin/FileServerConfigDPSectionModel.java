/*
 * Holds the web-server directory settings for FileServerConfigDPSection, read from and written to
 * the server as the "directoriesConfig" server info map. loadData copies four entries into the
 * model. doCommitChanges validates the input, then sends back the mode and, only in mode 3, the
 * directory.
 */
package com.calnolio.sarah.admin;

import com.calnolio.lisa.applicationframe.section.detailpanel.AbstractDPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.LoadDataException;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.HashMap;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.imdb.util.LockingException;

public class FileServerConfigDPSectionModel extends AbstractDPSectionModel
	{
	@Override
	public void loadData() throws LoadDataException
		{
		// The unchecked cast expects a map keyed by these strings; a null map fails on the next
		// line.
		final Map<String, ?> serverDirConfig = ( Map<String, ?> ) this.getAccessBridge().getVirtualSocket().getServerInfo( "directoriesConfig" );

		final String serverDir = ( String ) serverDirConfig.get( "fileSrverDir" );
		final String standardServerDir = ( String ) serverDirConfig.get( "standardFileServerDir" );

		set( "fileSrverDir", serverDir == null ? standardServerDir : serverDir );
		set( "standardFileServerDir", standardServerDir );
		set( "fileServerDirMode", serverDirConfig.get( "fileServerDirMode" ) );
		set( "fileServerConfigChanged", serverDirConfig.get( "fileServerConfigChanged" ) );

		// Clears the changed flag, so values just loaded from the server do not count as unsaved
		// user edits.
		propHasChanged().set( false );
		}

	public void activate()
		{
		// Nothing to do
		}

	public void deactivate()
		{
		// Nothing to do
		}

	@Override
	public void lockPanelData() throws LockingException
		{
		// Nothing to do
		}

	@Override
	protected void doAbortChanges()
		{
		// Nothing to do
		}

	@Override
	protected boolean doCommitChanges()
		{
		if ( !validateDirectory() )
			return false;

		// Commit changes
		try
			{
			final Map<String, Object> serverDirConfig = new HashMap<>();

			// In any mode other than 3 the directory is sent as null, even though the field may
			// still show the standard directory.
			final Object serverDir = ( ( ( Byte ) get( "fileServerDirMode" ) ).byteValue() == 3 ) ? get( "fileSrverDir" )
					: null;

			serverDirConfig.put( "fileSrverDir", serverDir );
			serverDirConfig.put( "fileServerDirMode", get( "fileServerDirMode" ) );

			this.getAccessBridge().getVirtualSocket().setServerInfo( "directoriesConfig", serverDirConfig );
			}
		catch ( ServerAccessException exc1 )
			{
			LNOptionPane.showErrorMessage( this.context.getXWindow(), UIText.DE("Verzeichnisse"), LNException.getMessageDataFrom( exc1 ) );
			// Returning false reports the commit as failed after the user has seen the server's
			// error.
			return false;
			}

		return true;
		}

	private boolean validateDirectory()
		{
		// Only mode 3 needs a directory. Null or an empty string is rejected, while a blank such
		// as " " passes.
		if ( ( ( Byte ) get( "fileServerDirMode" ) ).byteValue() == 3 &&
				( get( "fileSrverDir" ) == null || ( ( String ) get( "fileSrverDir" ) ).length() == 0 ) )
			{
			LNOptionPane.showErrorMessage( this.context.getXWindow(),
					UIText.DE("Es wurde kein Verzeichnis des Web-Servers angegeben!"),
					UIText.DE("Bitte geben Sie das Verzeichnis des Web-Servers an!" ) );
			return false;
			}

		return true;
		}

	private SarahAccessBridge getAccessBridge()
		{
		// Fetches the shared bridge instance inside doPrivileged, so the lookup runs with this
		// code's own permissions.
		return AccessController.doPrivileged( new PrivilegedAction<SarahAccessBridge>()
			{
			@Override
			public SarahAccessBridge run()
				{
				return SarahAccessBridge.getInstance();
				}
			} );
		}
	}
