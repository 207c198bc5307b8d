/*
 * Keeps one YouniversalAppsActor per loaded base IMDB and starts or stops it as databases appear,
 * disappear, load and unload. The IMDB manager listener and the base-IMDB load-state listener are
 * registered in executeStart and detached in executePrepareStop. objectbaseRegistries records
 * which model keys have an actor: startActor claims a key before starting and releases it on
 * failure, and stopActor removes it before stopping. App installation runs on the model's actor
 * with an avatar taken from the current session, and the caller blocks for at most
 * ACTOR_TIMEOUT_MS.
 */
package com.calnolio.sarah.server.youniversal_apps;

import com.calnolio.actor.Actor;
import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.ActorRuntimeException;
import com.calnolio.actor.Avatar;
import com.calnolio.actor.async.Failure;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.async.Result;
import com.calnolio.app_base.context_provider.ContextInitialisationService;
import com.calnolio.app_descriptor.AppDescriptor;
import com.calnolio.base.string.Name;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.document.locale.LanguageTag;
import com.calnolio.file.DirectoryPath;
import com.calnolio.lisa.actor.StageApplicationComponent;
import com.calnolio.lisa.locale.UILocaleManager;
import com.calnolio.platform.ProcessLoggerActor;
import com.calnolio.platform.YouniversalAppsActor;
import com.calnolio.platform.runtime.underthehood.AppDescriptorCache;
import com.calnolio.platform.runtime.underthehood.DelegatingContextProvider;
import com.calnolio.platform.runtime.underthehood.SimpleAppDescriptorCache;
import com.calnolio.platform.runtime.underthehood.YouniversalAppObjectbase;
import com.calnolio.platform.runtime.underthehood.YouniversalObjectbaseRegistry;
import com.calnolio.platform_api.YouniversalAppsActorApi;
import com.calnolio.platform_api.parameters.InstallationConfiguration;
import com.calnolio.sarah.server.actor.ServerStageApplicationComponent;
import com.calnolio.sarah.server.config.SystemDatabase;
import com.calnolio.sarah.server.config.SystemDatabaseRoot;
import com.calnolio.sarah.server.modelaccess.IMDBManager;
import com.calnolio.sarah.server.session.Session;
import com.calnolio.sarah.server.session.SessionManager;
import com.calnolio.sarah.shared.youniversalapps.ProcessLoggerWriteAccessImplementation;
import com.calnolio.user.shared.misc.SessionUser;

import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ln.application.AbstractApplicationComponent;
import ln.application.Application;
import ln.application.ApplicationComponentID;
import ln.application.spi.ApplicationComponentBuilder;
import ln.application.spi.DefaultApplicationComponentBuilder;
import ln.base_data.text.Text;
import ln.base_log.Logger;
import ln.imdb.Database;
import ln.imdb.DatabaseAccess;
import ln.imdb.DatabaseListener;
import ln.imdb.DatabaseStates;
import ln.imdb.LoadStateListener;
import ln.imdb.ModuleIMDB;
import ln.imdb.string.ModelKey;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents the "YouniversalApps" {@link ApplicationComponent}.
 */
@EnhancedBySuperJava
public class YouniversalAppsComponent extends AbstractApplicationComponent implements DatabaseListener, LoadStateListener {

  /**
   * Identifies this component to Application, so getInstance, isRunning and the builder all
   * resolve the same registered instance.
   */
  private static final ApplicationComponentID componentId = ApplicationComponentID
      .createWithApplicationComponentClass(YouniversalAppsComponent.class);

  /**
   * Wait limit in milliseconds (30 s): installApp and YouniversalAppsUpdater wait this long for
   * the actor result, and stopActor waits this long for the stop callback.
   */
  public static final long ACTOR_TIMEOUT_MS = 30000L;

  private final AppDescriptorCache descriptorCache = new SimpleAppDescriptorCache();
  /**
   * Keyed by modelKey.toString(). A key is present only while an actor for that model is claimed
   * or running. The concurrent map lets listener callbacks and startYouniversalAppActor race
   * without both starting an actor.
   */
  private final Map<String, YouniversalObjectbaseRegistry> objectbaseRegistries = new ConcurrentHashMap<>();
  /**
   * Built with the same map and cache instances this component mutates, then handed to every
   * ContextInitialisationService in executeStart.
   */
  private final DelegatingContextProvider contextProvider = new DelegatingContextProvider(objectbaseRegistries, descriptorCache);

  /**
   * Returns an {@link ApplicationComponentBuilder} for this {@link ApplicationComponent}.
   *
   * @return An {@link ApplicationComponentBuilder} instance for this component.
   */
  public static ApplicationComponentBuilder createApplicationComponentBuilder() {
    return new DefaultApplicationComponentBuilder(componentId, true, YouniversalAppsComponent::new);
  }

  /**
   * return the active {@link YouniversalAppsComponent} instance
   *
   * @return active instance
   */
  public static YouniversalAppsComponent getInstance() {
    return (YouniversalAppsComponent) Application.getApplicationComponent(componentId);
  }

  /**
   * determines whether this component is currently running
   *
   * @return true if running
   */
  public static boolean isRunning() {
    return Application.isComponentAvailable(componentId);
  }

  /**
   * Callback for modified IMDB files. A new IMDB has been added or deleted.
   *
   * @param event - an object containing all relevant information
   */
  @Override
  public void imdbManagerChanged(final Event event) {
    // DATABASE_ADDED starts the actor at once if the base IMDB is already loaded, then listens for
    // later load changes. DATABASE_DELETED does the reverse. Any other event type is ignored.
    switch (event.getType()) {
      case DATABASE_ADDED:
        if (event.getBaseModuleIMDB().getStateManager().isLoaded()) {
          startActor(event.getModelKey());
        }
        // If a LOADED change also arrives for an already-started database, the second start is
        // skipped by the putIfAbsent check in startActor.
        event.getBaseModuleIMDB().addLoadStateListener(this);
        break;
      case DATABASE_DELETED:
        stopActor(event.getModelKey());
        event.getBaseModuleIMDB().removeLoadStateListener(this);
        break;
    }
  }

  @Override
  public void loadStateChanged(final ModuleIMDB imdb, final DatabaseStates.DatabaseLoadState current, final DatabaseStates.DatabaseLoadState previous) {
    // Checked only when assertions are enabled. This class only registers the listener on
    // getBaseIMDB().
    assert imdb.getID().equals(ModuleIMDB.BASE_MODULE_ID) : "Only register this LoadStateListener for base IMDBs";
    final ModelKey modelKey = imdb.getDatabase().getModelKey();
    if (imdb.getStateManager().isSaving()) {
      // ignore load state changes while the database is saving
      return;
    }
    // Only LOADED and NOT_LOADED act. Every other state leaves the actor as it is.
    switch (current) {
      case LOADED:
        startActor(modelKey);
        break;
      case NOT_LOADED:
        stopActor(modelKey);
        break;
    }
  }

  @Override
  public boolean abortLoadUponException() {
    // A load error aborts loading unless IMDBManager is in the middle of an update.
    return !IMDBManager.instance().isUpdating();
  }

  /**
   * returns the cached descriptor of the given app
   */
  public AppDescriptor getAppDescriptor(String name) {
    return descriptorCache.getAppDescriptor(name);
  }

  /**
   * Installs an app.
   *
   * @param installationConfiguration configuration of app to be installed
   */
  public void installApp(InstallationConfiguration installationConfiguration) {

    // Registers the rollback before the install runs: if the transaction fails, the app is
    // uninstalled by its root object id. NOT_FOUND is turned into success because there is nothing
    // to undo, and any other failure stays failed.
    new OneTimeTransactionListener()
        .actionOnFailure(dp -> dp
            .uninstallApp(installationConfiguration.appRootObjectId())
            .catchThenAwait(failure -> {
              if(failure.reason() == Failure.BasicReason.NOT_FOUND) {
                return Promise.okVoid();
              }
              return Promise.failed(failure);
            }));

    // Needs a current DatabaseAccess. The actor address uses the same model-key string that keys
    // objectbaseRegistries.
    final ModelKey modelKey = DatabaseAccess.current().getModelKey();
    final ActorAddress actorAddress = YouniversalAppsActorApi.createActorAddress(modelKey.toString());

    // get userData to set in avatar
    final Avatar avatar = getAvatarFromSession();

    // The avatar is read on the calling thread before the work is handed to the actor. Inside the
    // actor it is set for the install and reset to null by always, whether the install succeeds or
    // fails.
    final Result<Void> result = ServerStageApplicationComponent.getInstance()
        .executeAsActorAndWait(modelKey, () -> {
          // set avatar in actor
          Actor.current().setAvatar(avatar);
          return YouniversalAppsActorApi.of(actorAddress)
              .installApp(installationConfiguration).always(() -> Actor.current().setAvatar(null));
        }, ACTOR_TIMEOUT_MS);

    // A failed or timed-out result is rethrown unchecked, so the caller's transaction sees the
    // error and the failure action registered above can run.
    if (result.isFailed()) {
      throw new ActorRuntimeException(result.failure());
    }
  }

  public Iterable<YouniversalAppObjectbase> getObjectbasePathsForModelKey(ModelKey modelkey) {
    // computeIfAbsent works here as a lookup that throws. For a missing key the mapping function
    // throws IllegalStateException and nothing is inserted. A null model key is looked up as
    // "null".
    final YouniversalObjectbaseRegistry objectbaseRegistry = objectbaseRegistries.computeIfAbsent(String.valueOf(modelkey),
        mk -> {
          throw new IllegalStateException("Model key " + modelkey + " was not registered!");
        });
    return objectbaseRegistry.getObjectbases();
  }

  @NotNull
  public static DirectoryPath getBaseDirectory(ModelKey modelKey) {
    // The IMDB root is read under read access to the system IMDB. The result is root/modelKey, for
    // example root /data/imdb with key m1 gives /data/imdb/m1.
    final String currentIMDBRootDir = SystemDatabase.ensureReadAccessOnSystemIMDB(
        () -> SystemDatabaseRoot.current().getConfigManager().getDirectoriesConfig().getCurrentIMDBRootDir().getAbsolutePath()
    );
    return DirectoryPath.of(currentIMDBRootDir).directoryPathOf(modelKey.toString());
  }

  /**
   * Public entry to startActor, so it is likewise a no-op for a model key that is already
   * registered.
   */
  public void startYouniversalAppActor(ModelKey modelKey) {
    startActor(modelKey);
  }

  /*
   * Get Avatar for current session
   */
  @Nullable
  public static Avatar getAvatarFromSession() {
    // get userData to set in avatar
    final Session session = SessionManager.currentSessionOrNull();
    // Without a session the avatar is null, so installApp runs with no avatar set.
    if(session == null) {
      return null;
    }
    final SessionUser sessionUser = session.getSessionUser();

    // build avatar from the session's user data
    return Avatar.builder(session.getSessionID())
        .set(Avatar.property(LanguageTag.BEAM_INFO, "language"), UILocaleManager.getUILocale().getDocumentLanguageTag())
        .set(Avatar.property(LanguageTag.BEAM_INFO, "modelLocale"), LanguageTag.of(UILocaleManager.getInstance().getUserDataLanguage().stringValue()))
        .set(Avatar.property(Name.BEAM_INFO, "userName"), Name.of(sessionUser.getLoginName()))
        .build();
  }

  @Override
  protected void executeStart() {
    // The manager listener is added before existing databases are scanned. A database seen by both
    // paths is started once because of the putIfAbsent guard.
    IMDBManager.instance().addListener(this);

    // Every ContextInitialisationService found on the class path gets the shared provider.
    // executeStop clears it from the same services.
    for (ContextInitialisationService contextService : ServiceLoader.load(ContextInitialisationService.class)) {
      contextService.setContextProvider(contextProvider);
    }

    for (Database db : IMDBManager.instance().getAllDatabases()) {
      if (db.getBaseIMDB().getStateManager().isLoaded()) {
        startActor(db.getModelKey());
      }
      db.getBaseIMDB().addLoadStateListener(this);
    }

    // The process logger actor is started synchronously, once per component start, at its fixed
    // address.
    StageApplicationComponent.getInstance().startActorSync(new ProcessLoggerActor(ProcessLoggerWriteAccessImplementation.PROCESS_LOGGER_ACTOR_ADDRESS));
  }

  @Override
  protected void executePrepareStop() throws Exception {
    // Only the listeners are detached here. Actors already running are not stopped by this method.
    for (Database database : IMDBManager.instance().getAllDatabases()) {
      database.getBaseIMDB().removeLoadStateListener(this);
    }
    IMDBManager.instance().removeListener(this);
  }

  @Override
  protected void executeStop() throws Exception {
    for (ContextInitialisationService contextService : ServiceLoader.load(ContextInitialisationService.class)) {
      contextService.clearContextProvider();
    }
  }

  private void startActor(final ModelKey modelKey) {
    final DirectoryPath baseDirectory = getBaseDirectory(modelKey);
    final YouniversalObjectbaseRegistry objectbaseRegistry = new YouniversalObjectbaseRegistry(baseDirectory);
    // The key is claimed before the directory and actor are created, so a second call for the same
    // model logs at debug level and returns. The registry built just above is then dropped.
    if (objectbaseRegistries.putIfAbsent(modelKey.toString(), objectbaseRegistry) != null) {
      Logger.debug("YouniversalAppsComponent", Text.valueOf("YouniversalAppsActor for '" + modelKey + "' already present!"));
      return;
    }
    try {
      // Creates baseDirectory/YouniversalApps if it does not exist, and hands it to the actor as
      // its working directory.
      final DirectoryPath youniversalAppsDir = baseDirectory.directoryPathOf("YouniversalApps").createIfNotExists();
      final YouniversalAppsActor youniversalAppsActor = new YouniversalAppsActor(String.valueOf(modelKey), youniversalAppsDir);
      StageApplicationComponent.getInstance().startActorSync(youniversalAppsActor);
    } catch (Exception e) {
      Logger.fatal(Text.valueOf("Exception while trying to start YouniversalApps actor for database '" + modelKey + "'!"), e);
      // Releasing the key after any exception lets a later LOADED event or
      // startYouniversalAppActor call try again.
      objectbaseRegistries.remove(modelKey.toString());
    }
  }

  private void stopActor(final ModelKey modelKey) {
    // An unregistered key means no actor was started, or it was already stopped, so there is
    // nothing to wait for.
    if (objectbaseRegistries.remove(String.valueOf(modelKey)) == null) {
      return;
    }
    final CountDownLatch stopLatch = new CountDownLatch(1);
    final StageApplicationComponent stage = StageApplicationComponent.getInstance();
    final ActorAddress actorSignature = YouniversalAppsActorApi.createActorAddress(modelKey.toString());
    // The stop callback counts the latch down. A timeout or an interruption is only logged, and
    // stopActor still returns normally with the key already removed.
    stage.stopActor(actorSignature, stopLatch::countDown);
    try {
      if (!stopLatch.await(ACTOR_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
        Logger.fatal(Text.valueOf("Stopping of YouniversalApps actor for " + modelKey + " took more than " + ACTOR_TIMEOUT_MS + " ms!"));
      }
    } catch (InterruptedException e) {
      Logger.fatal(Text.valueOf("Interrupted while waiting for stopping of YouniversalAppsActor for " + modelKey + "!"), e);
    }
  }

}
