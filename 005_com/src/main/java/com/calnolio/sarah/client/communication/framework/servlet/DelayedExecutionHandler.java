package com.calnolio.sarah.client.communication.framework.servlet;

import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.client.communication.framework.internal.AccessUtil;
import com.calnolio.sarah.shared.communication.datamodel.DelayedExecutionConfigDataModelGenerator;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.Schedulable;
import com.calnolio.sarah.shared.communication.framework.internal.AccessRequest;
import com.calnolio.sarah.shared.communication.servlet.imdb.DelayedExecutionServlet;
import com.calnolio.sarah.shared.datamodel.MapDataModel;
import com.calnolio.sarah.shared.delayedExecution.DelayedExecutionTaskResult;
import com.calnolio.sarah.shared.delayedExecution.RequestScheduledForDelayedExecutionException;
import com.calnolio.sarah.shared.delayedExecution.SchedulableRequestMethodParameter;

import java.lang.reflect.Method;

import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.text.TextBlock;
import ln.imdb.txn.TransactionCancelCause;
import ln.imdb.txn.TransactionCanceledException;

/**
 * handles the automatic scheduling of delayed execution requests when an aborted transaction is detected
 */
class DelayedExecutionHandler
{
    /**
     * error handling for automatically scheduled delayed execution abort cases. Asks the user for permission if the
     * abort was triggered automatically.
     *
     * @param parameters
     *            the parameters passed to the execution method of the servlet.
     * @param method
     *            the method used for executing the delayed execution.
     * @param request
     *            the original request.
     * @param uiContext
     *            the current ui context.
     * @param serverAccessException
     *            the servlet access exception.
     * @throws ServerAccessException
     *             when triggering the delayed execution fails.
     */
    static void handleScheduledFailure(Object[] parameters, Method method, AccessRequest request, UIContext uiContext, ServerAccessException serverAccessException)
        throws ServerAccessException
    {
        // Null when the method is not @Schedulable. In that case this method returns normally and
        // leaves the exception to the caller.
        final Schedulable schedulableAnnotation = method.getAnnotation(Schedulable.class);

        // Only transaction cancellations of schedulable methods are handled. Any other failure, or
        // a parameter list other than one SchedulableRequestMethodParameter, returns without
        // action.
        if (serverAccessException.getErrorObject() instanceof TransactionCanceledException && schedulableAnnotation != null)
        {
            // only a single schedulable parameter can be scheduled
            if (parameters.length == 1 && parameters[0] instanceof SchedulableRequestMethodParameter)
            {
                SchedulableRequestMethodParameter castOfSchedulableRequestMethodParameter = (SchedulableRequestMethodParameter)parameters[0];

                // The annotation's type and the runtime parameter's type must be the same value
                // (compared with !=). A mismatch throws before anything is scheduled.
                if (schedulableAnnotation.value() != castOfSchedulableRequestMethodParameter.getType())
                {
                    throw new IllegalStateException(String.format(
                        "type of scheduled method [%s] does not match expected type [%s]",
                        schedulableAnnotation.value(),
                        castOfSchedulableRequestMethodParameter.getType()));
                }

                // Checked before scheduling, so an unsupported return type never produces a stored
                // task.
                checkReturnType(method.getReturnType());

                // A cancellation without a recorded cause is treated as OTHER, which never
                // schedules.
                TransactionCancelCause cause = ((TransactionCanceledException)serverAccessException.getErrorObject()).getCancelCause()
                    .orElse(TransactionCancelCause.OTHER);

                @SuppressWarnings("unchecked")
                MapDataModel delayedExecutionConfiguration =
                    DataModelAccess.get(DelayedExecutionConfigDataModelGenerator.class);

                // With delayed execution switched off, no cause schedules, not even
                // CANCELLED_TO_RESCHEDULE. A missing config entry fails on unboxing.
                if ((boolean)delayedExecutionConfiguration.get("delayedExecutionEnabled"))
                {
                    switch (cause)
                    {
                    // An explicit reschedule request is scheduled without asking the user.
                    case CANCELLED_TO_RESCHEDULE:
                        scheduleDelayedExecution(method, request);
                        break;
                    case CANCELLED_AUTOMATICALLY:
                        // Time-limit aborts are scheduled only after the user agrees.
                        scheduleIfConfirmed(method, request, uiContext);
                        break;
                    case CANCELLED_DUE_TO_OPTIMIZE:
                        // fall-through intended
                    case CANCELLED_DUE_TO_RELEASE:
                        // fall-through intended
                    case CANCELLED_BY_USER:
                        // fall-through intended
                    case OTHER:
                        // These causes return normally and are left to the caller's own error
                        // handling.
                        break;
                    default:
                        // Any cause not listed, e.g. CANCELLED_NO_RESCHEDULE_INTENDED, throws here
                        // instead of being ignored.
                        throw new IllegalStateException("Unknown cancel cause: " + cause);
                    }
                }
            }
        }

    }

    /**
     * Checks that the return type of schedulable methods is currently supported.
     *
     * @param returnType
     *            the return type to be checked.
     */
    private static void checkReturnType(Class<?> returnType)
    {
        // Accepts void, MediaDocument, DelayedExecutionTaskResult and their subtypes. Void.TYPE is
        // primitive void, so a boxed Void return type is rejected.
        if (!returnType.equals(Void.TYPE)
            && !MediaDocument.class.isAssignableFrom(returnType)
            && !DelayedExecutionTaskResult.class.isAssignableFrom(returnType))
        {
            throw new IllegalStateException(String.format(
                "Unknown return type: %s. Return type of a schedulable method must be of type void, %s or %s.",
                returnType.getSimpleName(),
                MediaDocument.class.getSimpleName(),
                DelayedExecutionTaskResult.class.getSimpleName()));
        }
    }

    /**
     * schedules automatically if confirmed by the user
     *
     * @param method
     *            the used method.
     * @param request
     *            the current request.
     * @param uiContext
     *            the current UI context.
     * @throws ServerAccessException
     *             when triggering the DA.
     */
    private static void scheduleIfConfirmed(Method method,
        AccessRequest request, UIContext uiContext) throws ServerAccessException
    {
        if (askUserToReschedule(uiContext))
        {
            scheduleDelayedExecution(method, request);
        }
        else
        {
            // Declining still ends the call with an exception. Its cause,
            // CANCELLED_NO_RESCHEDULE_INTENDED, differs from CANCELLED_AUTOMATICALLY, so callers
            // can tell the two apart.
            TransactionCanceledException cancelException = new TransactionCanceledException("Cancelled automatically. User decided to not to schedule.",
                TransactionCancelCause.CANCELLED_NO_RESCHEDULE_INTENDED);
            throw new ServerAccessException(cancelException, null, cancelException);
        }
    }

    /**
     * schedules for delayed execution
     *
     * @param method
     *            the used method.
     * @param request
     *            the current request.
     * @throws ServerAccessException
     *             when triggering the DA.
     */
    private static void scheduleDelayedExecution(Method method, AccessRequest request) throws ServerAccessException
    {
        // Checked only when assertions are enabled. Without them, an invalid parameter list is not
        // detected here.
        assert AccessUtil.isParameterListCorrect(method) : "SNH: Method '" + method + "'has invalid parameters.";

        // The task is stored on the server first. This method never returns normally, so the
        // exception thrown afterwards is the caller's only sign that scheduling happened.
        ServletAccess.get(DelayedExecutionServlet.class)
            .executeWritingScheduleTaskForDelayedExecution(request);
        RequestScheduledForDelayedExecutionException scheduledException = new RequestScheduledForDelayedExecutionException();
        throw new ServerAccessException(scheduledException, null, scheduledException);
    }

    /**
     * dialog asking for automatic rescheduling
     *
     * @param uiContext
     *            the current UI context.
     * @return {@code true} when the user opted in to re-schedule.
     */
    private static boolean askUserToReschedule(UIContext uiContext)
    {
        // A false result makes scheduleIfConfirmed throw the no-reschedule cancellation. The text
        // joins the notice, a blank line and the question.
        return LNOptionPane.showYesNoDialog(
            uiContext.getXWindow(),
            UIText.DE("Aktion abgebrochen"),
            UITextBlock
                .textGlobal("%1%2%3")
                .param("%1", UIText.DE("Die Aktion wurde automatisch abgebrochen, weil das Zeitlimit erreicht wurde."))
                .param("%2", TextBlock.valueOf("\n\n"))
                .param("%3", UIText.DE("M\u00f6chten Sie, dass die Aktion zu einem sp\u00e4teren Zeitpunkt im Rahmen der Job-Steuerung ausgef\u00fchrt wird?"))
                .build());
    }
}
