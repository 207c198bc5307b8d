/*
 * Handles administrator requests about authentication. It checks whether any base database holds
 * users with external authentication, replaces or offers the Kerberos keytab file, and returns an
 * administrator's salt. Both keytab methods work on the file location given by
 * KerberosAuthenticationConfig. An upload is first staged in the session's upload manager under a
 * key and is then moved onto that path. A download registers the keytab with the session's
 * download manager and returns the key the client fetches it with.
 */
package com.calnolio.sarah.servlet.communication.plain.admin;

import com.calnolio.lisa.util.filehandling.LisaFileSupport;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.server.communication.framework.servlet.AbstractPlainServlet;
import com.calnolio.sarah.server.config.AdministratorManager;
import com.calnolio.sarah.server.config.authentication.KerberosAuthenticationConfig;
import com.calnolio.sarah.server.file.io.UploadFile;
import com.calnolio.sarah.server.modelaccess.IMDBManager;
import com.calnolio.sarah.server.modelaccess.SarahReadAccess;
import com.calnolio.sarah.server.session.CalnoLioClientSession;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.admin.AdminAuthenticationServlet;
import com.calnolio.user.database.model.User;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import ln.base_io_old.util.filehandling.FileSupport;
import ln.imdb.DatabaseAccessException;
import ln.imdb.DatabaseException;
import ln.imdb.ModuleIMDB;
import ln.imdb.TimeoutException;

import org.jetbrains.annotations.Nullable;

public class AdminAuthenticationServletImpl extends AbstractPlainServlet implements AdminAuthenticationServlet
{
    @Override
    public boolean executeDatabasesWithExternalAuthenticationUsersExists() throws ServerAccessException
    {
        // A one-element array is used because the anonymous read access below can only capture
        // effectively final locals. It carries the flag out of each access and across databases.
        final boolean[] externalAuthenticationUserExists = { false };

        for(ModuleIMDB moduleIMDB : IMDBManager.instance().getAllBaseIMDBs())
        {
            // A new read access is built for each database and runs as the anonymous user.
            final SarahReadAccess checkUsersAccess = new SarahReadAccess(getAnonymousUser(), "checkUsers")
            {
                @Override
                public void execute()
                {
                    final Iterator<User> userIterator = ModelRoot.current().getUserModel().getUserIterator();
                    while(userIterator.hasNext())
                    {
                        // Scanning stops at the first external authentication user found, and the
                        // flag stays set from then on.
                        if(userIterator.next().getAuthenticationDelegate().isExternalAuthenticationUser())
                        {
                            externalAuthenticationUserExists[0] = true;
                            break;
                        }
                    }
                }
            };

            try
            {
                // A timeout is swallowed, so that database counts as having no external users and
                // the loop moves to the next one. Any other database error aborts the whole check
                // as ServerAccessException.
                moduleIMDB.getDatabaseAccessExecutor().execute(checkUsersAccess);
            }
            catch(TimeoutException ignored)
            {
                // don't care
            }
            catch(DatabaseAccessException | DatabaseException e)
            {
                throw new ServerAccessException(e);
            }

            // Once the flag is set the answer can only be true, so the remaining databases are
            // skipped.
            if(externalAuthenticationUserExists[0])
            {
                break;
            }
        }

        return externalAuthenticationUserExists[0];
    }

    @Override
    public void executeUploadFile(@Nullable final String fileUploadKey)
    {
        // A null key does nothing at all and leaves the keytab untouched.
        if(fileUploadKey != null)
        {
            try
            {
                // The cast assumes a CalnoLioClientSession; any other session type throws
                // ClassCastException.
                final UploadFile uploadFile = ((CalnoLioClientSession) getSession()).getUploadManager()
                                                                                           .getAndRemoveFile(
                                                                                                   fileUploadKey);
                final File targetFile = KerberosAuthenticationConfig.getKeytabFile();

                // The old keytab is deleted only when an upload exists, so an unknown key leaves
                // the current keytab in place.
                if(uploadFile != null && targetFile.exists())
                {
                    targetFile.delete();
                }

                // The parent directory is created before the move so a first upload can be
                // written. This also runs for an unknown key before the exception below.
                FileSupport.createDirectoryWithParentStructure(targetFile.getParentFile());
                if(uploadFile != null)
                {
                    LisaFileSupport.moveFile(uploadFile.getFile(), targetFile, true);
                }
                else
                {
                    // An unknown key ends in an unchecked IllegalStateException, not a
                    // ServerAccessException.
                    throw new IllegalStateException("no file for uploadKey: " + fileUploadKey);
                }
            }
            catch(IOException e)
            {
                // Directory creation or move failures are thrown unchecked, because the method
                // declares no checked exceptions.
                throw new IllegalStateException(e);
            }
        }
    }

    @Override
    @Nullable
    public String executeDownloadFile()
    {
        final File keytabFile = KerberosAuthenticationConfig.getKeytabFile();

        // Without a keytab, no download is registered and the client receives null.
        if(!keytabFile.exists())
        {
            return null;
        }

        // The key is "download_" followed by the current time in milliseconds. The same string is
        // registered with the download manager and returned to the client.
        final String downloadKey = "download_" + System.currentTimeMillis();
        ((CalnoLioClientSession) getSession()).getDownloadManager()
                                                        .createDownload(downloadKey, keytabFile,
                                                                        KerberosAuthenticationConfig.KEYTAB_FILENAME,
                                                                        false);
        return downloadKey;
    }

    @Override
    public byte[] executeGetAdministratorSalt(String administratorName)
    {
        // The salt comes from the AdministratorManager singleton; no session or database is
        // consulted.
        AdministratorManager administratorManager = AdministratorManager.getInstance();
        return administratorManager.getSalt(administratorName);
    }
}
