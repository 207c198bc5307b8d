package com.calnolio.sarah.client.misc;

import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.dashboard.elements.Dashboard;
import com.calnolio.common.dom.dashboard.xml.DashboardXMLStreamHandler;
import com.calnolio.common.dom.stylesheet.elements.StyleSheet;
import com.calnolio.common.dom.stylesheet.xml.StyleSheetXMLStreamHandler;
import com.calnolio.common.ide.io.IDEFileFormatException;
import com.calnolio.common.ide.io.IDEProgram;
import com.calnolio.common.ide.io.IDESerializationUtil;
import com.calnolio.common.ide.io.IDESerializedProgram;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.application.installation.InstallationApplicationPathes;
import com.calnolio.lisa.license.legacy.LicenseException;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.filehandling.DefaultTempFile;
import com.calnolio.lisa.util.filehandling.TempFile;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.ResourceServlet;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import ln.application.AbstractApplicationComponent;
import ln.application.Application;
import ln.application.ApplicationComponentID;
import ln.application.cache.CacheID;
import ln.application.cache.CacheOwner;
import ln.application.cache.MapBasedCacheContent;
import ln.application.spi.ApplicationComponentBuilder;
import ln.application.spi.DefaultApplicationComponentBuilder;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_log.Logger;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This is a {@link CacheOwner} specifically for large resources that can potentially change on the server.
 */
public class ResourceManager extends AbstractApplicationComponent<ResourceManager>
    implements CacheOwner<MapBasedCacheContent<Long, ResourceManager.ResourceEntry>> {
  private static final ApplicationComponentID<ResourceManager>
      componentID = ApplicationComponentID.createWithApplicationComponentClass(ResourceManager.class);
  private static final CacheID<ResourceManager>
      cacheID = new CacheID<>(ResourceManager.class);

  /**
   * Maps createResourceKey(view, creator) to the callbacks waiting for the single worker started
   * for that key. The entry is removed in the worker's done(), which SwingWorker runs on the event
   * dispatch thread.
   */
  private final Map<String, Set<ResourceLoaderCallback>> pendingCallbacks = new HashMap<>();


  private ResourceManager() {
    super();

    // The cache content is the concurrent type because readResource reads and writes it from
    // SwingWorker background threads as well as from callers.
    Application.getApplicationCache().addCacheContent(cacheID,
        new MapBasedCacheContent<Long, ResourceEntry>(MapBasedCacheContent.Type.CONCURRENT));
  }

  public static ApplicationComponentBuilder<ResourceManager> createApplicationComponentBuilder() {
    return new DefaultApplicationComponentBuilder<>(componentID, false, ResourceManager::new);
  }

  public static synchronized ResourceManager getInstance() {
    return Application.getApplicationComponent(ResourceManager.componentID);
  }


  /**
   * Synchronously reads the resource of the specified view as created by the specified {@link ResourceCreator}.
   * All previously read resources for the same object ID are discarded if the object has been changed on the server
   * since then.
   *
   * @param context The UI context to use.
   * @param view The view of the resource.
   * @param creator The creator to use.
   * @param <T> The result type.
   * @param <V> The intermediate payload type.
   *
   * @throws ServerAccessException For communication errors.
   * @throws IOException For I/O errors.
   * @throws LicenseException If obtaining a license failed.
   */
  public <T, V> T readResource(@Nullable UIContext context, IdentifiableView view, ResourceCreator<T, V> creator)
      throws ServerAccessException, IOException, LicenseException {
    long objectID = view.getObjectID();

    MapBasedCacheContent<Long, ResourceEntry> cacheContent = getCacheContent();
    ResourceEntry entry = cacheContent.get(objectID);
    // The current version is fetched from the server on every call, even when an entry is cached.
    // A cached resource is reused only if its version string still equals this one.
    String version = ServletAccess.get(ResourceServlet.class).readVersionString(objectID);

    if (entry != null) {
      if (Util.equals(entry.getVersion(), version)) {
        // If the version matches but this creator has no resource yet, execution falls through and
        // the existing entry is extended at the end, keeping other creators' resources.
        if (entry.hasResourceFor(creator)) {
          return entry.getResource(creator);
        }
      } else {
        // The stale entry is taken out of the cache before its resources are cleaned up, so later
        // lookups cannot return cleaned-up resources. Setting it to null makes the new entry start
        // without the old resources.
        cacheContent.remove(objectID);
        entry.cleanupResources();
        entry = null;
      }
    }

    T resource = null;

    // Try to load resource from disk if it is persistent.
    if (creator instanceof PersistentResourceCreator) {
      resource = ((PersistentResourceCreator<T, V>) creator).loadPersistentResourceFromDisk(objectID, version);
    }

    // If result is still null, we have to load from server.
    if (resource == null) {
      resource = creator.createResource(context, view,
          (V) ServletAccess.get(ResourceServlet.class).executeReadingDownloadResource(objectID, creator.getKey()),
          version);
    }

    // A null resource is never cached, so the next call tries again.
    if (resource != null) {
      if (entry != null) {
        // Entry is non-null here only when its version equals the current one. Because entry maps
        // are unmodifiable, the resource is added by building a new entry.
        entry = ResourceEntry.withResource(entry, version, creator, resource);
      } else {
        entry = new ResourceEntry(version, creator, resource);
      }
      cacheContent.put(objectID, entry);
    }

    return resource;
  }

  /**
   * Convenience method for {@link #getOrLoadResourceAsynchronous(UIContext, IdentifiableView, String, ResourceCreator, ResourceLoaderCallback)}.
   *
   * @param context The UI context to use.
   * @param view The resource's view.
   * @param creator The creator to use.
   * @param callback The callback to pass the result to.
   * @param <T> The result type of the creator.
   * @param <V> The intermediate payload type of the creator.
   */
  public <T, V> void getOrLoadResourceAsynchronous(@Nullable UIContext context, @NotNull IdentifiableView view, ResourceCreator<T, V> creator, ResourceLoaderCallback<T> callback) {
    try {
      // The version is read on the calling thread before anything is queued.
      String version =
          ServletAccess.get(ResourceServlet.class).readVersionString(view.getObjectID());
      getOrLoadResourceAsynchronous(context, view, version, creator, callback);
    } catch (ServerAccessException e) {
      ServerAccessUIUtil.showErrorMessage(context, e);
      // Wrapped in ExecutionException so callbacks get the same type as failures reported by the
      // worker.
      callback.resourceLoadingFailed(view, new ExecutionException(e));
    }
  }

  /**
   * Asynchronously gets the resource from the cache or loads it from the server if it has not been loaded or has changed
   * since initial loading.
   *
   * @param context The UI context. May be <code>null</code>, but providing a context is recommended or authentication
   *                requests may never get an answer (because the server would be waiting for user interaction).
   * @param view The view of the resource.
   * @param version The new version.
   * @param creator The creator to use.
   * @param callback The callback to notify when loading has finished.
   * @param <T> The result type.
   */
  public <T, V> void getOrLoadResourceAsynchronous(@Nullable UIContext context,
                                                    IdentifiableView view, String version, ResourceCreator<T, V> creator,
                                                    ResourceLoaderCallback<T> callback) {
    ResourceEntry entry = getCacheContent().get(view.getObjectID());

    // A load is queued when there is no entry, the version changed, or this creator has no
    // resource yet. Otherwise the callback runs synchronously, before this method returns.
    if (entry == null || !Util.equals(entry.getVersion(), version) || !entry.hasResourceFor(creator)) {
      queueResourceLoad(context, view, creator, callback);
    } else {
      callback.resourceLoaded(view, entry.getResource(creator));
    }
  }

  /**
   * Drops all resources associated with the specified object ID from the cache, if the object is currently in cache.
   *
   * @param view The object to remove.
   */
  public void removeResource(IdentifiableView view) {
    // Removed from the cache before cleanup, as in readResource.
    ResourceEntry entry = getCacheContent().remove(view.getObjectID());

    if (entry != null) {
      entry.cleanupResources();
    }
  }

  @Override
  public CacheID<ResourceManager> getCacheID() {
    return cacheID;
  }

  @Override
  protected void executeStart() {
    // Do nothing.
  }

  @Override
  protected void executePrepareStop() {
    MapBasedCacheContent<Long, ResourceEntry> cacheContent = getCacheContent();
    cacheContent.clear();
  }

  @Override
  protected void executeStop() {
    // Do nothing.
  }

  private <T, V> void queueResourceLoad(UIContext context, IdentifiableView view, ResourceCreator<T, V> creator,
                                          ResourceLoaderCallback<T> callback) {
    // Example: object ID 42 with FILE_RESOURCE_CREATOR gives "42|FILE".
    String key = createResourceKey(view, creator);

    // While a load for the same key is pending, the callback is only added and no second worker
    // starts. Because this is a set, registering the same callback instance twice notifies it
    // once.
    if (pendingCallbacks.containsKey(key)) {
      pendingCallbacks.get(key).add(callback);
    } else {
      Set<ResourceLoaderCallback> callbacks = new HashSet<>();
      callbacks.add(callback);
      pendingCallbacks.put(key, callbacks);

      // Only the first request for a key starts a worker. All callbacks collected until done()
      // receive its result.
      new ResourceLoadingWorker<>(context, view, creator).execute();
    }
  }

  private static String createResourceKey(IdentifiableView view, ResourceCreator creator) {
    return view.getObjectID() + "|" + creator.getKey();
  }


  /** Registered resource creators. */
  // First one is a dummy creator for instances of Serializable.
  public static ResourceCreator<Serializable, Serializable> SERIALIZABLE_RESOURCE_CREATOR
      = new ResourceCreator<Serializable, Serializable>() {
        @Override
        public String getKey() {
          return "SERIALIZABLE";
        }

        @Override
        public Serializable createResource(UIContext context, IdentifiableView view, Serializable payload, String version)
            throws IOException, LicenseException {
          // The downloaded payload is already the resource, so it is passed through unchanged.
          return payload;
        }

        @Override
        public void cleanupResource(Serializable resource) {
          // Do nothing.
        }
      };

  public static ResourceCreator<File, String> FILE_RESOURCE_CREATOR = new AbstractFileBasedResourceCreator<File>() {
    @Override
    public String getKey() {
      return "FILE";
    }

    @Override
    protected File doCreateResource(File tempFile) {
      return tempFile;
    }

    @Override
    public void cleanupResource(File resource) {
      // If the file cannot be deleted now, it is scheduled for deletion when the JVM exits.
      if (! resource.delete()) {
        resource.deleteOnExit();
      }
    }
  };

  public static ResourceCreator<Dashboard, String> DASHBOARD_RESOURCE_CREATOR = new AbstractFileBasedResourceCreator<Dashboard>() {
    @Override
    public String getKey() {
      return "DASHBOARD";
    }

    @Override
    public Dashboard doCreateResource(File file) throws IOException, LicenseException {
      return DOMImportExportHandler.createHandlerForDOMExecution().load(file, new DashboardXMLStreamHandler());
    }

    @Override
    public void cleanupResource(Dashboard resource) {
      // Do nothing.
    }
  };

  public static ResourceCreator<StyleSheet, String> STYLE_SHEET_RESOURCE_CREATOR = new AbstractFileBasedResourceCreator<StyleSheet>() {
    @Override
    public String getKey() {
      return "STYLE_SHEET";
    }

    @Override
    public StyleSheet doCreateResource(File file) throws IOException, LicenseException {
      return DOMImportExportHandler.createHandlerForDOMExecution().load(file, new StyleSheetXMLStreamHandler());
    }

    @Override
    public void cleanupResource(StyleSheet resource) {
      // Do nothing.
    }
  };

  public static ResourceCreator<IDEProgram, String> IDE_PROGRAM_RESOURCE_CREATOR = new AbstractFileBasedResourceCreator<IDEProgram>() {
    @Override
    public String getKey() {
      return "IDE_PROGRAM";
    }

    @Override
    public IDEProgram doCreateResource(File file) throws IOException, LicenseException {
      try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(file), 64 * 1024)) {
        // Reads through a 64 * 1024 = 65,536-byte buffer.
        return IDESerializationUtil.readExecutableFromStream(in);
      } catch (IDEFileFormatException e) {
        // Wrapped because createResource may only throw IOException or LicenseException.
        throw new IOException(e);
      }
    }

    @Override
    public void cleanupResource(IDEProgram resource) {
      // Do nothing.
    }
  };

  public static ResourceCreator<IDEProgram, IDESerializedProgram> IDE_SERIALIZED_TREE_PROGRAM_RESOURCE_CREATOR
      = new ResourceCreator<IDEProgram, IDESerializedProgram>() {
    @Override
    public String getKey() {
      return "IDE_SERIALIZED_PROGRAM";
    }

    @Override
    public IDEProgram createResource(UIContext context, IdentifiableView view, IDESerializedProgram payload,
                                     String version) throws IOException {
      // The payload is already a deserialized program object, so nothing is downloaded to a file.
      return payload.createIDEProgram();
    }

    @Override
    public void cleanupResource(IDEProgram resource) {
      // Do nothing.
    }
  };


  /**
   * Cache content entry for a single object.
   */
  static class ResourceEntry {
    /**
     * Entries are immutable. This returns a new entry with a copied map plus the given resource,
     * and leaves the passed entry unchanged.
     */
    static <T, V> ResourceEntry withResource(ResourceEntry entry, String version, ResourceCreator<T, V> creator, T resource) {
      Map<ResourceCreator, Object> newMap = new HashMap<>(entry.resourcesByCreator);
      newMap.put(creator, resource);

      return new ResourceEntry(version, newMap);
    }


    private final Map<ResourceCreator, Object> resourcesByCreator;
    private final String version;


    /**
     * Creates a new entry with the specified non-null values.
     *
     * @param version The version.
     * @param resourcesByCreator The resources, which must each be associated with their generating creator.
     */
    ResourceEntry(String version, Map<ResourceCreator, Object> resourcesByCreator) {
      this.version = version;

      // The map is wrapped, not copied, so the caller must not change it afterwards. withResource
      // always passes a fresh map.
      this.resourcesByCreator = Collections.unmodifiableMap(resourcesByCreator);
    }

    /**
     * Creates a new entry with the specified non-null values.
     *
     * @param version The version.
     * @param creator The creator with which the resource was generated.
     * @param resource The resource.
     */
    ResourceEntry(String version, ResourceCreator creator, Object resource) {
      this.version = version;

      // An entry created here holds exactly one creator and cannot be extended in place.
      this.resourcesByCreator = Collections.singletonMap(creator, resource);
    }


    boolean hasResourceFor(ResourceCreator creator) {
      // Lookup uses the creator's equals and hashCode. For the anonymous creators above that means
      // instance identity, not getKey().
      return resourcesByCreator.containsKey(creator);
    }


    <T, V> T getResource(ResourceCreator<T, V> creator) {
      // This unchecked cast holds only because every resource is stored under the creator that
      // produced it.
      return (T) resourcesByCreator.get(creator);
    }

    void cleanupResources() {
      // Each resource is handed back to the creator that made it for cleanup.
      resourcesByCreator.forEach(ResourceCreator::cleanupResource);
    }

    String getVersion() {
      return version;
    }
  }


  /**
   * Interface for a factory for resources, like icons, containing data that needs to be downloaded from the server.
   *
   * @param <T> The class of the products created by the factory.
   * @param <V> The class of the payload loaded from the server.
   */
  public interface ResourceCreator<T, V> {
    /**
     * Returns the unique key that identifies this creator.
     *
     * @return The non-{@code null} unique key of this creator.
     */
    String getKey();

    /**
     * Creates the resource for the specified payload. This method may not be called for every read that requests the
     * resource. Instead, results should be cached as long as applicable. Thus, the same payload may be used for
     * creating more than one resource with the same creator, even if this creator has been called for that payload
     * before.
     *
     * @param context The UI context to use.
     * @param view The view of the resource to create.
     * @param payload The payload streamed from the server by this resource's execution.
     * @param version The version of the resource.
     *
     * @return The new resource.
     *
     * @throws IOException If reading the resource failed.
     * @throws LicenseException If obtaining a license failed.
     */
    T createResource(UIContext context, IdentifiableView view, V payload, String version)
        throws IOException, LicenseException;


    /**
     * Cleans up the specified resource. This is called when a cached resource is discarded, e.g. because its version
     * changed or it was removed from the cache.
     *
     * @param resource The resource to clean up, non-<code>null</code>.
     */
    void cleanupResource(T resource);
  }

  /**
   * Interface for a factory for resources that are persistent, i. e. loaded from the server only once per version but
   * then stored on disk.
   *
   * @param <T> The class of the products created by the factory.
   * @param <V> The class of the payload loaded from the server.
   */
  public interface PersistentResourceCreator<T, V> extends ResourceCreator<T, V> {
    /** The path to the directory where persistent resources shall be stored. */
    Path CACHE_DIR = InstallationApplicationPathes.getInstance().getInstallationDir().resolve("PersistentResourceCache");


    /**
     * Tries to load the specified persistent resource from disk.
     *
     * @param objectID The object ID of the resource to load.
     * @param version The version of the resource to load.
     *
     * @return The resource loaded from disk or <code>null</code> if it could not be loaded.
     */
    @Nullable
    T loadPersistentResourceFromDisk(long objectID, String version);
  }


  /**
   * A callback for asynchronous resource loading.
   *
   * @param <T> The resource type.
   */
  public interface ResourceLoaderCallback<T> {
    /**
     * Called if loading the resource succeeded.
     *
     * @param view The view of the resource.
     * @param resource The resource object.
     */
    void resourceLoaded(IdentifiableView view, T resource);

    /**
     * Called if loading the resource failed due to a licensing error.
     *
     * @param view The view of the resource.
     */
    void licensingFailed(IdentifiableView view);

    /**
     * Called if loading the resource failed.
     *
     * @param view The view of the resource.
     * @param e An exception whose cause describes the problem.
     */
    void resourceLoadingFailed(IdentifiableView view, ExecutionException e);
  }


  /**
   * A worker used to load a resource asynchronously, notifying all callbacks registered in the call chain.
   * Does not guarantee or check locking before actually loading the resource.
   *
   * @param <T> The resource type.
   * @param <V> The payload type.
   */
  private class ResourceLoadingWorker<T, V> extends SwingWorker<T, Object> {
    private final UIContext context;
    private final IdentifiableView view;
    private final ResourceCreator<T, V> creator;


    private ResourceLoadingWorker(UIContext context, IdentifiableView view, ResourceCreator<T, V> creator) {
      this.context = context;
      this.view = view;

      this.creator = creator;
    }


    @Override
    protected T doInBackground() throws Exception {
      // Runs off the event dispatch thread because readResource performs server calls.
      return ResourceManager.this.readResource(context, view, creator);
    }

    @Override
    protected void done() {
      // Notify callbacks in event dispatcher thread.
      Set<ResourceLoaderCallback> callbacks = ResourceManager.this.pendingCallbacks.remove(
          createResourceKey(view, creator));

      try {
        // get() rethrows any exception from doInBackground wrapped in ExecutionException. A null
        // resource is still delivered to resourceLoaded.
        T resource = get();

        for (ResourceLoaderCallback callback : callbacks) {
          callback.resourceLoaded(view, resource);
        }
      } catch (InterruptedException e) {
        Logger.fatal(e);
      } catch (ExecutionException e) {
        for (ResourceLoaderCallback callback : callbacks) {
          // Only a LicenseException cause goes to licensingFailed. Everything else goes to
          // resourceLoadingFailed with the original exception as the cause.
          if (e.getCause() instanceof LicenseException) {
            callback.licensingFailed(view);
          } else {
            callback.resourceLoadingFailed(view, e);
          }
        }
      }
    }
  }

  public static abstract class AbstractFileBasedResourceCreator<T> implements ResourceCreator<T, String> {
    @Override
    public T createResource(UIContext context, IdentifiableView view, String url, String version) throws IOException, LicenseException {
      // The temp file is named after the view's display name.
      TempFile tempFile = new DefaultTempFile(getTempFileName(view));

      try {
        tempFile.create();
        SarahAccessBridge.getInstance().getFileDownloadService().downloadFromServer(context, url, tempFile.getFile(), false, true);
      } finally {
        // deleteOnExit is registered in finally so the file is scheduled for deletion even when
        // the download fails. The null check covers the case where no file exists.
        if (tempFile.getFile() != null) {
          tempFile.getFile().deleteOnExit();
        }
      }

      // The downloaded file outlives this method. FILE_RESOURCE_CREATOR returns it as the resource
      // itself.
      return doCreateResource(tempFile.getFile());
    }

    protected String getTempFileName(IdentifiableView view) {
      return DisplayDataFormatContextManager.toDisplayString(view.getNameData());
    }

    protected abstract T doCreateResource(File tempFile) throws IOException, LicenseException;
  }
}
