package com.calnolio.sarah.client.communication.framework.servlet;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.NaturalFormattedNumber;
import com.calnolio.lisa.util.interrupt.UserAbortController;
import com.calnolio.lisa.widgets.dialogs.pleasewait.PleaseWaitDialogContent;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.client.view.AbortableServletRequestPleaseWaitDialogContent;
import com.calnolio.sarah.shared.communication.datamodel.DelayedExecutionConfigDataModelGenerator;
import com.calnolio.sarah.shared.communication.framework.internal.AccessRequest;
import com.calnolio.sarah.shared.communication.framework.internal.RequestStatus;
import com.calnolio.sarah.shared.communication.framework.internal.RequestStatusListener;
import com.calnolio.sarah.shared.datamodel.MapDataModel;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import ln.base_concurrency.ThreadPool;
import ln.base_data.Data;
import ln.imdb.txn.TransactionCancelCause;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A {@link UserAbortController} that is also capable of cancelling an aborted {@link AccessRequest} of a managed
 * method and provide its own user interface.
 *
 */
public class ServletRequestAbortController extends UserAbortController
{
    /**
     * The IDs of the {@link AccessRequest}s of the managed methods to which the controller is given. These are the
     * {@link AccessRequest}s that can be aborted.
     */
    private Set<UUID> requestIDs;

    /**
     * The current status of requests.
     */
    private RequestStatus requestStatus;

    /**
     * The underlying please-wait dialog content.
     */
    private AbortableServletRequestPleaseWaitDialogContent pleaseWaitContent;

    /**
     * The UI context.
     */
    private UIContext uiContext;

    /**
     * Listener called by {@link SarahAccessBridge} whenever the request status of a given request ID changes.
     */
    private RequestStatusListener requestStatusListener = status ->
    {
        // Keeps the latest status so that a dialog created later by createContent starts from it.
        this.requestStatus = status;

        // Having no dialog yet is normal. The stored status is applied once a dialog is created.
        if (pleaseWaitContent != null)
        {
            pleaseWaitContent.setRequestStatus(status);
        }
    };

    /**
     * Creates a new controller.
     *
     * @param uiContext
     *            the UI context.
     */
    public ServletRequestAbortController(UIContext uiContext)
    {
        super(true);

        this.requestIDs = new HashSet<>();
        this.uiContext = uiContext;
    }

    @Override
    public synchronized void pleaseAbort()
    {
        pleaseAbort(TransactionCancelCause.CANCELLED_BY_USER);
    }

    /**
     * Stop the servlet call.
     *
     * @param cause
     *            the cause of the abort.
     */
    public synchronized void pleaseAbort(TransactionCancelCause cause)
    {
        // The controller is marked aborted first. The server-side abort then runs on a pool
        // thread, so the caller does not wait for it.
        super.pleaseAbort();

        ThreadPool.getInstance().schedule(() -> ServletAccess.abortRequests(this, cause));
    }

    public PleaseWaitDialogContent createContent(@NotNull Data windowTitle, @Nullable Runnable onAborted, UIContext uiContext)
    {
        // Replaces any earlier dialog content. Later status updates go only to the newest one.
        pleaseWaitContent = AbortableServletRequestPleaseWaitDialogContent.create(windowTitle, onAborted, this, uiContext);
        if (requestStatus != null)
        {
            pleaseWaitContent.setRequestStatus(requestStatus);
        }

        return pleaseWaitContent;
    }

    @Override
    public void removeListeners()
    {
        SarahAccessBridge bridge = SarahAccessBridge.getInstance();

        // Only unhooks the listeners. The ID set is kept, so getRequestIDs still reports these
        // requests.
        requestIDs.forEach(bridge::removeRequestStatusListener);
    }

    public UIContext getUIContext()
    {
        return uiContext;
    }

    synchronized void registerRequest(@NotNull AccessRequest request)
    {
        UUID requestID = request.getRequestID();
        requestIDs.add(requestID);

        // Every request shares the same listener, so requestStatus holds the status reported last
        // by any registered request.
        SarahAccessBridge.getInstance().addRequestStatusListener(requestID, requestStatusListener);

        request.setAbortable(true);

        @SuppressWarnings("unchecked")
        MapDataModel config = DataModelAccess.get(DelayedExecutionConfigDataModelGenerator.class);
        // The configured value times 1000, e.g. 30 becomes 30000. With the option off, -1 times
        // 1000 gives -1000. Both config entries must be present, because a null flag fails on
        // unboxing.
        int autoAbortTime = ((Boolean)config.get("dialogAutomaticCancelOptionEnabled")
            ? ((NaturalFormattedNumber)config.get("dialogMaxTransactionTime")).intValue()
            : -1) * 1000;
        request.setAutoAbortTime(autoAbortTime);
    }

    /**
     * Gets the set of IDs of the {@link AccessRequest}s that can be aborted via this servlet.
     *
     * @return an unmodifiable set of request IDs.
     */
    public synchronized Set<UUID> getRequestIDs()
    {
        // A read-only view, not a copy: later registrations show through it.
        return Collections.unmodifiableSet(requestIDs);
    }
}
