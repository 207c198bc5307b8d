package com.calnolio.sarah.client.communication;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.applicationframe.navigation.NavigationPoint;
import com.calnolio.lisa.license.License;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.ui.UIController;
import com.calnolio.lisa.util.SoftwareVersion;
import com.calnolio.lisa.util.status.Status;
import com.calnolio.lisa.util.status.StatusListener;
import com.calnolio.lisa.web.shared.HTTPHost;
import com.calnolio.lisa.web.shared.SessionHandlingType;
import com.calnolio.program.ProgramEnvironment;
import com.calnolio.sarah.client.communication.file.FileDownloadService;
import com.calnolio.sarah.client.communication.file.FileUploadService;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.client.communication.framework.servlet.SchedulableServletRequestAbortController;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.config.SarahClientConfig;
import com.calnolio.sarah.client.misc.KillException;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.internal.RequestStatus;
import com.calnolio.sarah.shared.communication.datamodel.UserDataModelGenerator;
import com.calnolio.sarah.shared.communication.framework.internal.RequestStatusListener;
import com.calnolio.sarah.shared.communication.servlet.imdb.MiscServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.PanelDataServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.ViewConfigurationServlet;
import com.calnolio.sarah.shared.communication.servlet.plain.GeneralSessionPlainServlet;
import com.calnolio.sarah.shared.communication.servlet.plain.LicensePlainServlet;
import com.calnolio.sarah.shared.datamodel.TreeDataModel;
import com.calnolio.sarah.shared.delayedExecution.DeleteElementsParameter;
import com.calnolio.sarah.shared.misc.DeleteUserActionResponseContainer;
import com.calnolio.sarah.shared.misc.ServerSessionData;
import com.calnolio.sarah.shared.notification.ClientNotificationEvent;
import com.calnolio.user.shared.datamodel.UserTreeDataNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import ln.application.AbstractApplicationComponent;
import ln.application.Application;
import ln.application.ApplicationComponentID;
import ln.application.spi.ApplicationComponentBuilder;
import ln.application.spi.DefaultApplicationComponentBuilder;
import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_log.Logger;
import ln.imdb.string.ModelKey;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The client's single access point to the server. It holds the {@link VirtualSocket} of the connection, opens and
 * closes the session, keeps what the session tells about the logged in user and hands the session data the server
 * sends (status, request status, data model updates) on to the listeners of the client.
 */
public class SarahAccessBridge extends AbstractApplicationComponent
{
    public static final ApplicationComponentID APPLICATION_COMPONENT_ID =
        ApplicationComponentID.createWithApplicationComponentClass(SarahAccessBridge.class);

    /**
     * Program id of the admin client, whose sessions are opened at the admin resource of the server.
     */
    private static final String ADMIN_PROGRAM_ID = "LNSA";

    @NotNull
    private final SarahConnectionController connectionController;

    private final List<SarahConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();

    private final Map<String, List<StatusListener>> statusListeners = new ConcurrentHashMap<>();

    private final Map<UUID, List<RequestStatusListener>> requestStatusListeners = new ConcurrentHashMap<>();

    private final FileCache fileCache = new FileCache();

    private final FileDownloadService fileDownloadService = new FileDownloadService();

    private final FileUploadService fileUploadService = new FileUploadService();

    @Nullable
    private VirtualSocket virtualSocket;

    @Nullable
    private String userName;

    @Nullable
    private ModelKey modelKey;

    @Nullable
    private UserTreeDataNode user;

    @Nullable
    private License license;

    private SarahAccessBridge(@NotNull SarahConnectionController connectionController)
    {
        this.connectionController = connectionController;
    }

    public static ApplicationComponentBuilder createApplicationComponentBuilder(@NotNull SarahConnectionController connectionController)
    {
        return new DefaultApplicationComponentBuilder(APPLICATION_COMPONENT_ID, false, () -> new SarahAccessBridge(connectionController));
    }

    @NotNull
    public static SarahAccessBridge getInstance()
    {
        return (SarahAccessBridge) Application.getApplicationComponent(APPLICATION_COMPONENT_ID);
    }

    /**
     * @return whether the bridge is installed in the running application.
     */
    public static boolean isAvailable()
    {
        return Application.isComponentAvailable(APPLICATION_COMPONENT_ID)
                && Application.getApplicationComponent(APPLICATION_COMPONENT_ID) instanceof SarahAccessBridge;
    }

    /*
     * session
     * -------
     */

    /**
     * @return the socket of the connection to the configured server.
     */
    @NotNull
    public synchronized VirtualSocket getVirtualSocket()
    {
        if (virtualSocket == null)
        {
            HTTPHost httpHost = SarahClientConfig.getSarahClientConfigInstance().getHttpHost();
            String resourceName = ADMIN_PROGRAM_ID.equals(ProgramEnvironment.get().programId) ? "AdminResource" : "LNFCResource";
            virtualSocket = new VirtualSocket(httpHost, connectionController, resourceName);
        }
        return virtualSocket;
    }

    /**
     * @return the controller that handles the failures of the connection to the server.
     */
    @NotNull
    public SarahConnectionController getConnectionController()
    {
        return connectionController;
    }

    /**
     * Opens a session for the user and informs the connection listeners.
     *
     * @param modelKey the database to log in to, {@code null} for a login of the administrator.
     * @param authenticationCode the second factor, {@code null} if none is needed.
     * @param forceLogoff whether another session of the same user is to be closed.
     * @throws ServerException if the server refuses the login.
     */
    public void login(@NotNull String userName, @NotNull String password, @Nullable ModelKey modelKey,
        @Nullable String authenticationCode, boolean forceLogoff) throws ServerException
    {
        if (loggedIn())
        {
            logoff();
        }
        Map<String, String> parameters = new LinkedHashMap<>();
        parameters.put("username", userName);
        parameters.put("password", password);
        if (modelKey != null)
        {
            parameters.put("modelkey", modelKey.toString());
        }
        if (authenticationCode != null && !authenticationCode.isEmpty())
        {
            parameters.put("authcode", authenticationCode);
        }
        parameters.put("forcelogoff", (forceLogoff ? SessionHandlingType.KILL_EXISTING_SESSION : SessionHandlingType.ABORT).name());

        // known before the session's actors start, since they carry the user name
        this.userName = userName;
        this.modelKey = modelKey;
        this.user = null;
        this.license = null;
        try
        {
            getVirtualSocket().login(parameters);
        }
        catch (ServerException e)
        {
            this.userName = null;
            this.modelKey = null;
            throw e;
        }
        connectionListeners.forEach(SarahConnectionListener::postLogin);
        // the notifications of the session reach the client once the listeners are connected
        connectionController.startClientActors();
    }

    /**
     * Closes the session after informing the connection listeners.
     */
    public void logoff()
    {
        if (!loggedIn())
        {
            return;
        }
        connectionListeners.forEach(SarahConnectionListener::preLogoff);
        getVirtualSocket().disconnect();
        DataModelAccess.clear();
        fileCache.clear();
        userName = null;
        modelKey = null;
        user = null;
        license = null;
    }

    public boolean loggedIn()
    {
        VirtualSocket socket = virtualSocket;
        return socket != null && socket.isConnected();
    }

    @Nullable
    public String getUserName()
    {
        return userName;
    }

    /**
     * @return the database of the session, {@code null} for a session of the administrator.
     */
    @Nullable
    public ModelKey getModelKey()
    {
        return modelKey;
    }

    /**
     * @return the logged in user, read from the server once per session and taken from the user data model.
     */
    @Nullable
    public UserTreeDataNode getUser()
    {
        if (user == null && loggedIn())
        {
            IdentifiableView view = (IdentifiableView) getVirtualSocket().callServletQuitOnException(
                () -> ServletAccess.get(GeneralSessionPlainServlet.class).executeGetUser());
            if (view instanceof UserTreeDataNode)
            {
                user = (UserTreeDataNode) view;
            }
            else if (view != null)
            {
                user = getUser(view.getObjectID());
            }
        }
        return user;
    }

    /**
     * @return the user with the object ID, taken from the user data model of the session.
     * @throws IllegalStateException if the user data model holds no such user.
     */
    @NotNull
    public UserTreeDataNode getUser(long userObjectID)
    {
        TreeDataModel userModel = DataModelAccess.get(UserDataModelGenerator.class);
        return (UserTreeDataNode) userModel.getRoot().searchFirstRepresentantThrowIllegalStateException(userObjectID);
    }

    /**
     * @return the licence of the server, read once per session.
     */
    @Nullable
    public License getLicense()
    {
        if (license == null && loggedIn())
        {
            license = (License) getVirtualSocket().callServletQuitOnException(
                () -> ServletAccess.get(LicensePlainServlet.class).executeGetLicense());
        }
        return license;
    }

    @Nullable
    public SoftwareVersion getSoftwareVersion()
    {
        return (SoftwareVersion) getVirtualSocket().callServletQuitOnException(
            () -> ServletAccess.get(GeneralSessionPlainServlet.class).executeGetSoftwareVersion());
    }

    /**
     * @return whether the server has handed the client a key for one-time-pad encryption.
     */
    public boolean hasServerKey()
    {
        return loggedIn() && getVirtualSocket().getServerKey() != null;
    }

    public byte @Nullable [] getOTPKey()
    {
        return getVirtualSocket().getServerKey();
    }

    /*
     * listeners
     * ---------
     */

    public void addSarahConnectionListener(@NotNull SarahConnectionListener listener)
    {
        connectionListeners.add(listener);
    }

    public void removeSarahConnectionListener(@NotNull SarahConnectionListener listener)
    {
        connectionListeners.remove(listener);
    }

    /**
     * Registers a listener for the status the server reports under the given id, e.g. "jobsystem".
     */
    public void addStatusListener(@NotNull String statusID, @NotNull StatusListener listener)
    {
        statusListeners.computeIfAbsent(statusID, key -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public void removeStatusListener(@NotNull String statusID, @NotNull StatusListener listener)
    {
        List<StatusListener> listeners = statusListeners.get(statusID);
        if (listeners != null)
        {
            listeners.remove(listener);
        }
    }

    public void addRequestStatusListener(@NotNull UUID requestID, @NotNull RequestStatusListener listener)
    {
        requestStatusListeners.computeIfAbsent(requestID, key -> new CopyOnWriteArrayList<>()).add(listener);
    }

    /**
     * Removes every listener of the request.
     */
    public void removeRequestStatusListener(@NotNull UUID requestID)
    {
        requestStatusListeners.remove(requestID);
    }

    /**
     * Handles an event of the server that neither shows a message nor ends the session.
     */
    public void handleNotification(@NotNull ClientNotificationEvent event)
    {
        Logger.info((Data) Text.safeValueOf("Notification from the server: " + event.getClass().getSimpleName()));
    }

    /**
     * Hands the session data the server sent on: status to the status listeners, request status to the request
     * status listeners and data model updates to the kept data models.
     */
    public void updateSessionData(@NotNull ServerSessionData sessionData)
    {
        Map<String, Status> status = sessionData.getStatus();
        if (status != null)
        {
            status.forEach((statusID, value) -> {
                List<StatusListener> listeners = statusListeners.get(statusID);
                if (listeners != null)
                {
                    listeners.forEach(listener -> listener.statusChanged(value));
                }
            });
        }
        Map<UUID, RequestStatus> requestStatusMap = sessionData.getRequestStatusMap();
        if (requestStatusMap != null)
        {
            requestStatusMap.forEach((requestID, value) -> {
                List<RequestStatusListener> listeners = requestStatusListeners.get(requestID);
                if (listeners != null)
                {
                    listeners.forEach(listener -> listener.requestStatusChanged(value));
                }
            });
        }
        DataModelAccess.processUpdates(sessionData.getDataModelUpdates());
    }

    /*
     * server calls for the user interface
     * -----------------------------------
     */

    /**
     * @return the navigation point of the internal reference, {@code null} if it cannot be read (the user is told
     *         why).
     */
    @Nullable
    public NavigationPoint loadNavigationPoint(@Nullable UIContext context, @NotNull String internalReference)
    {
        try
        {
            return ServletAccess.get(MiscServlet.class).readInternalNavigationPoint(internalReference);
        }
        catch (ServerAccessException e)
        {
            ServerAccessUIUtil.showErrorMessage(context, e);
            return null;
        }
    }

    /**
     * @throws KillException if the server refuses to delete the element.
     */
    public void readIsKillable(@NotNull IdentifiableView view) throws KillException
    {
        try
        {
            ServletAccess.get(MiscServlet.class).readIsKillable(view.getObjectID());
        }
        catch (ServerAccessException e)
        {
            throw new KillException(e);
        }
    }

    /**
     * Deletes the elements while a please-wait dialog is shown, which lets the user abort or postpone the deletion.
     *
     * @return the elements that could not be deleted, {@code null} if the deletion failed (the user is told why).
     */
    @Nullable
    public DeleteUserActionResponseContainer deleteAndGetNotDeletableViewsWithPwd(@NotNull UIContext context,
        @NotNull List<? extends IdentifiableView> views)
    {
        SchedulableServletRequestAbortController controller = new SchedulableServletRequestAbortController(context);
        try
        {
            return ServerAccessUIUtil.executeAbortableServerAccessDisplayingPleaseWaitDialog(context,
                UIText.DE("Elemente werden gelöscht"),
                () -> ServletAccess.get(MiscServlet.class, controller).deleteAndGetNotDeletableViews(new DeleteElementsParameter(new ArrayList<>(views))),
                controller);
        }
        catch (ServerAccessException e)
        {
            ServerAccessUIUtil.showErrorMessage(context, e);
            return null;
        }
    }

    /**
     * @return the object that is locked while the welcome section of the user is edited, {@code null} if it cannot
     *         be read (the user is told why).
     */
    @Nullable
    public IdentifiableView getUserWelcomeSectionLock(@Nullable UIContext context)
    {
        try
        {
            return ServletAccess.get(ViewConfigurationServlet.class).createUserWelcomeMediaDocumentLock();
        }
        catch (ServerAccessException e)
        {
            ServerAccessUIUtil.showErrorMessage(context, e);
            return null;
        }
    }

    /**
     * @return the panel data of the element, empty if it cannot be read (the user is told why).
     */
    @NotNull
    public Map<String, Object> getPanelData(@Nullable UIContext context, @NotNull IdentifiableView view)
    {
        try
        {
            return new HashMap<>(ServletAccess.get(PanelDataServlet.class).readPanelData(view.getObjectID()));
        }
        catch (ServerAccessException e)
        {
            ServerAccessUIUtil.showErrorMessage(context, e);
            return new HashMap<>();
        }
    }

    /**
     * @return the bytes of the model file, read once and then kept in a cache.
     */
    public byte[] getImage(@NotNull String fileName, @Nullable String checksum)
    {
        return fileCache.getFileBytes(fileName, checksum);
    }

    /**
     * Stores the view configuration of the user at the server.
     */
    public void storeUserViewConfig() throws ServerAccessException
    {
        if (!loggedIn())
        {
            return;
        }
        ServletAccess.get(ViewConfigurationServlet.class)
            .executeWritingStoreUserViewConfig(UIController.getInstance().getUserViewConfig().toMap());
    }

    /**
     * Stores the view configuration of the user at the server; a failure is logged.
     *
     * @param showErrors whether a failure is also shown to the user.
     */
    public void updateAndStoreViewConfigs(boolean showErrors)
    {
        try
        {
            storeUserViewConfig();
        }
        catch (ServerAccessException e)
        {
            Logger.fatal(e);
            if (showErrors)
            {
                ServerAccessUIUtil.showErrorMessage(null, e);
            }
        }
    }

    public FileDownloadService getFileDownloadService()
    {
        return fileDownloadService;
    }

    public FileUploadService getFileUploadService()
    {
        return fileUploadService;
    }

    /*
     * AbstractApplicationComponent
     * ----------------------------
     */

    @Override
    public String getStatus()
    {
        return "SarahAccessBridge: " + (loggedIn() ? "logged in as " + userName : "not logged in");
    }

    @Override
    protected void executeStart()
    {
    }

    @Override
    protected void executePrepareStop()
    {
        logoff();
    }

    @Override
    protected void executeStop()
    {
    }
}
