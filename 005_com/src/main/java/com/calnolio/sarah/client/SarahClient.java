package com.calnolio.sarah.client;

import com.calnolio.common.ide.apps.AppDeploymentClass;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.ui.UIController;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.SarahConnectionListener;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.config.SarahClientConfig;
import com.calnolio.sarah.client.misc.TempFileChangeHandler;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.plain.GeneralSessionPlainServlet;
import com.calnolio.sarah.shared.log.AbstractRootLogService;

import java.lang.reflect.InvocationTargetException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Iterator;

import ln.application.AbstractApplicationComponent;
import ln.application.Application;
import ln.application.ApplicationComponentID;
import ln.application.ApplicationState;
import ln.application.ApplicationStateListener;
import ln.base_concurrency.ThreadPool;
import ln.base_data.Data;
import ln.base_data.text.VarChar;
import ln.base_log.Logger;
import ln.base_log.execute.RobustRunnableExecutor;
import ln.base_util.IteratorUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <h1>FiN-Client</h1>
 *
 * as base application component for a single SarahClient instance
 * <ul><li>creates the UI container once the application is running
 * </ul>
 *
 * @see #getInstance()
 */
public abstract class SarahClient extends AbstractApplicationComponent implements SarahConnectionListener,
        ApplicationStateListener {

    /**
     * This ApplicationComponent's ID
     */
    public static final ApplicationComponentID APPLICATION_COMPONENT_ID =
            ApplicationComponentID.createWithApplicationComponentClass(SarahClient.class);

    /*
     * LifeCycle
     * ---------
     */

    /**
     * @return SarahClient's single running instance
     * {@link Application#getApplicationComponent(ApplicationComponentID)}
     * {@link #APPLICATION_COMPONENT_ID}
     */
    @NotNull
    public static SarahClient getInstance() {
        // Throws ClassCastException if the component registered under this ID is not a
        // SarahClient.
        return (SarahClient)Application.getApplicationComponent(APPLICATION_COMPONENT_ID);
    }

    /**
     * @return the name of the runtime class
     */
    @Override
    public final String getStatus() {
        return getClass().getName();
    }

    /**
     * {@inheritDoc}
     * <p>
     * Switches the UI to the logged-in state, checks the password expiry and removes old stage log files.
     */
    @Override
    public void postLogin() {
        // The nested invokeLater is queued behind any events the login toggle posts, so the
        // password check and shortcut offer run after the UI has switched.
        LNSwingUtilities.invokeLater(() -> {
            SarahClientUIController instance = (SarahClientUIController)UIController.getInstance();
            instance.doToggleLoginState(true);
            LNSwingUtilities.invokeLater(() -> {
                SarahClientUIController controller = (SarahClientUIController)UIController.getInstance();
                controller.checkPasswordExpired();
                controller.offerShortcutCreation();
            });
        });
        // Runs on the thread pool because the cleanup asks the server first and must not block the
        // event thread.
        ThreadPool.getInstance().schedule(this::cleanOldStageLogFiles);
    }

    /**
     * {@inheritDoc}
     * <p>
     * Switches the UI to the logged-off state unless the client is disconnected.
     */
    @Override
    public void preLogoff() {
        // While disconnected the UI is left in its current state.
        if (Application.hasExtendedState(SarahClientExtendedState.DISCONNECTED)) {
            return;
        }
        // Calls directly on the event thread, because invokeAndWait cannot be called from that
        // thread.
        if (LNSwingUtilities.isEventDispatchThread()) {
            ((SarahClientUIController)UIController.getInstance()).doToggleLoginState(false);
            return;
        }
        try {
            // Blocks the calling thread until the UI shows the logged-off state, so logoff
            // continues only after the switch.
            LNSwingUtilities.invokeAndWait(() -> {
                SarahClientUIController instance = (SarahClientUIController)UIController.getInstance();
                instance.doToggleLoginState(false);
            });
        } catch (InterruptedException | InvocationTargetException e) {
            // An interruption or a failure in the toggle is logged and logoff goes on.
            Logger.fatal(e);
        }
    }

    /**
     * @return TempFileChangeHandler
     */
    @Nullable
    public TempFileChangeHandler getTempFileChangeHandler() {
        return null;
    }

    /**
     * @return an iterator over blueprints; empty by default
     */
    public Iterator<? extends IdentifiableView> getBlueprintIterator(AppDeploymentClass adc, AppDeploymentClass... adcs) {
        return IteratorUtil.getEmptyIterator();
    }

    /*
     * AbstractApplicationComponent
     * ----------------------------
     */

    /**
     * Registers this component as connection listener and as application state listener.
     */
    protected void executeStart() {
        // Both registrations are undone in executePrepareStop.
        getAccessBridge().addSarahConnectionListener(this);
        Application.addApplicationStateListener(this);
    }

    @Override
    public void applicationStateChanged(ApplicationState state) {
        // The listener removes itself on the first RUNNING state, so the UI container is created
        // only once.
        if (state.equals(ApplicationState.RUNNING)) {
            Application.removeApplicationStateListener(this);
            // The config is read on the calling thread before the work moves to the event thread.
            SarahClientConfig sarahClientConfigInstance = SarahClientConfig.getSarahClientConfigInstance();
            LNSwingUtilities.invokeLater(() -> {
                SarahClientUIController sarahClientUIController = SarahClientUIController.getSarahClientUIController();
                sarahClientUIController
                        .createUIContainer(sarahClientConfigInstance.getApplicationFrameProperties(),
                                sarahClientUIController::initializeNewApplicationFrameWhileLoggedOff);
            });
        }
    }

    /**
     * Unregisters the listeners added in {@link #executeStart()}.
     */
    protected void executePrepareStop() {
        // The second removal still runs if the first one throws, and neither exception reaches the
        // caller.
        RobustRunnableExecutor.startExecuteButDontThrow(
                () -> Application.removeApplicationStateListener(SarahClient.this))
                .executeButDontThrow(() -> getAccessBridge().removeSarahConnectionListener(SarahClient.this));
    }


    protected void executeStop() {
    }

    /**
     *
     * @return the access bridge, obtained in a privileged block
     */
    private static SarahAccessBridge getAccessBridge() {
        // Fetches the bridge with the privileges of this class instead of those of its callers.
        return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>)SarahAccessBridge::getInstance);
    }

    /**
     * Deletes old stage log files, keeping the number the server reports.
     */
    private void cleanOldStageLogFiles() {
        try {
            // The number of files to keep comes from the server; if the server call fails, the
            // error is logged and no files are deleted.
            AbstractRootLogService.deleteOldStageLogFiles(ServletAccess.get(GeneralSessionPlainServlet.class)
                    .executeNumberOfStageLogFilesToKeep());
        } catch (ServerAccessException e) {
            Logger.fatal((Data) VarChar.valueOf("error while deleting old stage log files"), e);
        }
    }
}
