package com.calnolio.sarah.client.communication.framework.servlet;

import com.calnolio.lisa.ui.UIContext;

import ln.imdb.txn.TransactionCancelCause;

/**
 * Extension of ServletRequestAbortController used for abortable servlet requests, which might be stored in DB for
 * later (re-)execution
 */
public class SchedulableServletRequestAbortController extends ServletRequestAbortController
{
    public SchedulableServletRequestAbortController(UIContext uiContext)
    {
        super(uiContext);
    }

    /**
     * Please abort the execution of the servlet request and mark it as to be scheduled for delayed execution
     * afterwards.
     */
    public void abortAndScheduleForDelayedExecution()
    {
        // Same abort path as a user cancel, but with this cause DelayedExecutionHandler schedules
        // the request when delayed execution is enabled.
        pleaseAbort(TransactionCancelCause.CANCELLED_TO_RESCHEDULE);
    }
}
