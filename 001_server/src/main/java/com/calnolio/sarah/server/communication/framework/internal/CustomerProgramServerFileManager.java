/*
 * Copies a model's customer program files into a server directory and makes them loadable by the
 * customer program class loaders, whenever a database user session is added for that model. Each
 * update runs on the thread pool under one lock and marks loading as started and finished. It
 * drops the model's cache entry, copies each server-allowed file when the target is missing or
 * wrong, and unpacks native library jars. It then adds every copied file's URL to all loaders and
 * stores the file set in the cache. The class can also list a model's client-allowed files for
 * compilation.
 */
package com.calnolio.sarah.server.communication.framework.internal;

import com.calnolio.lisa.application.installation.InstallationApplicationPathes;
import com.calnolio.sarah.base.customerprogram.CustomerProgramFileManagerBase;
import com.calnolio.sarah.server.config.SystemDatabase;
import com.calnolio.sarah.server.config.persistent.customerprogram.CustomerProgramConfig;
import com.calnolio.sarah.server.config.server.ServerConfig;
import com.calnolio.sarah.server.model.customerprogramfile.DatabaseCustomerProgramFileConfigHandler;
import com.calnolio.sarah.server.modelaccess.SessionListener;
import com.calnolio.sarah.server.session.SessionManager;
import com.calnolio.sarah.shared.config.customerprogram.CustomerProgramFileName;
import com.calnolio.sarah.shared.datamodel.DatabaseCustomerProgramFileContainer;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import ln.application.Application;
import ln.application.cache.MapBasedCacheContent;
import ln.application.spi.ApplicationComponentBuilder;
import ln.application.spi.DefaultApplicationComponentBuilder;
import ln.base_concurrency.ThreadPool;
import ln.base_io_old.util.filehandling.FileSupport;
import ln.base_util.classloader.CustomerProgramFileClassLoader;
import ln.imdb.DatabaseAccess;
import ln.imdb.string.ModelKey;

import org.jetbrains.annotations.NotNull;

/**
 * The server side file manager, which copies the customer program files of a model to a separate directory,
 * unpacks native library archives and adds the files to the customer program class loaders.
 */
public class CustomerProgramServerFileManager extends CustomerProgramFileManagerBase implements SessionListener
{
    /**
     * Runs once when the class is loaded, so the class loader knows a manager exists before any
     * instance is built.
     */
    static
    {
        CustomerProgramFileClassLoader.setManagerExists();
    }

    private static final String SERVER_CUSTOMER_PROGRAMS_DIR = "ServerCustomerPrograms";

    public static CustomerProgramServerFileManager getInstance()
    {
        return (CustomerProgramServerFileManager) Application.getApplicationComponent(APPLICATION_COMPONENT_ID);
    }

    public static ApplicationComponentBuilder createApplicationComponentBuilder()
    {
        return new DefaultApplicationComponentBuilder(APPLICATION_COMPONENT_ID, true, CustomerProgramServerFileManager::new);
    }

    /**
     * Serializes update jobs so that copying, unpacking and class loader changes for different
     * model keys never interleave.
     */
    private final Object lock = new Object();

    @Override
    protected void executeStart()
    {
        // On the server a wrapped client must never be requested, so the blocker always throws.
        CustomerProgramFileClassLoader.setWrappedClientBlocker(this::rejectWrappedClient);

        SessionManager.instance().addListener(this);
    }

    @Override
    protected void executePrepareStop()
    {
        // Unregistering in prepare-stop means no new session events start updates while the
        // component stops.
        SessionManager.instance().removeListener(this);
    }

    @Override
    protected void executeStop()
    {

    }

    @Override
    public void sessionsChanged(@NotNull Event event)
    {
        // Only newly added database user sessions trigger an update; other event types are
        // ignored.
        if(event.getType().equals(Event.Type.DATABASE_USER_SESSION_ADDED))
        {
            ModelKey key = event.getDatabaseUserSession().getModelKey();
            notifyServerCustomerProgramFileUpdate(key);
        }
    }

    public void notifyServerCustomerProgramFileUpdate(@NotNull final ModelKey key)
    {
        // The job only runs later on the thread pool, so this method returns before any file is
        // copied or loaded.
        Runnable update = () ->
        {
            synchronized(lock)
            {
                try
                {
                    // Loading is reported by the key's string form and is paired with
                    // LOADING_FINISHED in the finally block, even when the job fails.
                    CustomerProgramFileClassLoader.setState(CustomerProgramFileClassLoader.State.LOADING_STARTED, key.toString());
                    ((MapBasedCacheContent)getCacheContent()).remove(key);

                    // Both the copy target and the native library directory sit under the
                    // installation directory.
                    Path serverCustomerProgramsDirectory = InstallationApplicationPathes.getInstance().getInstallationDir().resolve(SERVER_CUSTOMER_PROGRAMS_DIR);
                    Path nativeLibsDirectory = serverCustomerProgramsDirectory.resolve("NativeLibs");

                    addContainerContentToClassLoaderIfNecessary();

                    // get all files for this model key
                    final Set<String> cacheContent = new HashSet<>();
                    // A Set keeps each absolute target path once, even if two containers resolve
                    // to the same target.
                    List<DatabaseCustomerProgramFileContainer> files = DatabaseCustomerProgramFileConfigHandler.loadFromConfig(key);
                    files.forEach((container) ->
                    {
                        try
                        {
                            CustomerProgramFileName customerProgramFileName = container.getFileName();
                            String viewFileName = customerProgramFileName.getViewFileName();
                            String checkSum = container.getCheckSum();
                            File sourceFile = ServerConfig.getInstance().getCustomerProgramConfig().getFile(customerProgramFileName);
                            // Files with no source file, or not allowed for server use, are
                            // neither copied nor added to the loaders.
                            if(sourceFile != null && container.isUseCaseServerAllowed())
                            {
                                // The target is named by the unique file name, not the view name.
                                File targetFile = serverCustomerProgramsDirectory.resolve(customerProgramFileName.getUniqueFileName()).toFile();
                                // Copying happens only when the target fails the check; after
                                // copying the same check must pass, or the job stops with an
                                // exception.
                                if(!fileIsAsExpected(targetFile, checkSum))
                                {
                                    ensureDirectoryExists(serverCustomerProgramsDirectory);
                                    FileSupport.copyFile(sourceFile, targetFile);
                                    if(!fileIsAsExpected(targetFile, checkSum))
                                    {
                                        throw new IllegalStateException("Copied file has the wrong checksum, or is missing, or empty");
                                    }
                                }
                                cacheContent.add(targetFile.getAbsolutePath());

                                // A file counts as a native library archive only when its view
                                // name contains "nativelibs" and ends with ".jar", e.g.
                                // "nativelibs/x.jar", which is unpacked into NativeLibs.
                                if(viewFileName.contains("nativelibs"))
                                {
                                    if(viewFileName.endsWith(".jar"))
                                    {
                                        unpackOneNativeLibraryArchive(targetFile.getAbsolutePath(), nativeLibsDirectory);
                                    }
                                }
                            }
                        }
                        catch(IOException e)
                        {
                            // forEach cannot throw checked exceptions, so the IOException is
                            // wrapped; this stops the remaining files and skips adding URLs and
                            // updating the cache.
                            throw new IllegalStateException(e);
                        }
                    });

                    // URLs are added only after every file has been copied and checked.
                    cacheContent.forEach((fileName) ->
                    {
                        try
                        {
                            CustomerProgramFileClassLoader.addURLToAllLoaders(new File(fileName).toURI().toURL());
                        }
                        catch(MalformedURLException e)
                        {
                            throw new IllegalStateException(e);
                        }
                    });

                    // update cache content
                    ((MapBasedCacheContent)getCacheContent()).put(key, cacheContent);
                }
                catch(IOException e)
                {
                    throw new IllegalStateException(e);
                }
                finally
                {
                    CustomerProgramFileClassLoader.setState(CustomerProgramFileClassLoader.State.LOADING_FINISHED, key.toString());
                }
            }
        };

        ThreadPool.getInstance().schedule(update);
    }

    /**
     * A shared library already in use cannot be replaced in a running process, so this always
     * throws and asks for a restart.
     */
    @Override
    protected void requireAProcessRestartDueToSharedLibraryChange(String libAsNameWithoutLib)
    {
        throw new IllegalStateException("Please restart the process, shared library " + libAsNameWithoutLib +
                " is already in use in this process, and is now introduced with a new content.");
    }

    public List<File> getCustomerProgramFilesForCompilation()
    {
        // Uses the model key of the current DatabaseAccess.
        return getCustomerProgramFilesForCompilation(DatabaseAccess.current().getModelKey());
    }

    /**
     * Returns the configured customer program files of a specific model key that are allowed for client use.
     *
     * @param key the model key whose customer program files are looked up
     * @return list of the existing customer program files for the model key
     */
    public List<File> getCustomerProgramFilesForCompilation(final ModelKey key)
    {
        // The lookup runs under read access to the system database; client-allowed files whose
        // config gives no file are dropped by the nonNull filter.
        return SystemDatabase.ensureReadAccessOnSystemIMDB(() ->
        {
            try
            {
                List<DatabaseCustomerProgramFileContainer> containers = DatabaseCustomerProgramFileConfigHandler.loadFromConfig(key);
                CustomerProgramConfig customerProgramConfig = ServerConfig.getInstance().getCustomerProgramConfig();

                return containers.stream()
                        .filter(DatabaseCustomerProgramFileContainer::isUseCaseClientAllowed)
                        .map(c ->
                        {
                            try
                            {
                                return customerProgramConfig.getFile(c.getFileName());
                            }
                            catch(IOException e)
                            {
                                throw new IllegalStateException("Can't read customer program files", e);
                            }
                        }).filter(Objects::nonNull)
                        .collect(Collectors.toList());
            }
            catch(IOException e)
            {
                throw new IllegalStateException(e);
            }
        });
    }

    /**
     * Installed as the wrapped client blocker in executeStart.
     */
    private void rejectWrappedClient()
    {
        // the server should not call this unless there is a serious bug
        throw new IllegalStateException("Should not be called on the server");
    }
}
