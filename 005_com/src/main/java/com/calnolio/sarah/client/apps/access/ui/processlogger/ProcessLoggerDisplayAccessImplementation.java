/*
 * Shows a process logger dialog for an app task and returns the task's outcome. It takes the
 * monolith UI context stored in AppContext under monolithUIContext and wraps the task function in
 * an AppProcessLoggerTask. The English title is translated to the current locale through
 * MonolithBridgeUtil before the dialog starts.
 */
package com.calnolio.sarah.client.apps.access.ui.processlogger;

import com.calnolio.actor.async.AbortablePromise;
import com.calnolio.actor.async.Result;
import com.calnolio.api.processlogger.ProcessLoggerDisplayAccess;
import com.calnolio.app_base.AppContext;
import com.calnolio.app_base.context_provider.ContextProvider;
import com.calnolio.document.locale.UIText;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.processlogger.ui.ProcessLoggerDialogCreator;

import java.util.function.Function;

import ln.base_data.text.Text;

public final class ProcessLoggerDisplayAccessImplementation implements ProcessLoggerDisplayAccess
{
	private final ContextProvider contextProvider;

	public ProcessLoggerDisplayAccessImplementation(ContextProvider contextProvider)
	{
		this.contextProvider = contextProvider;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> Result<T> showProcessLogger(Function<String, AbortablePromise<T>> taskFunction,
											@UIText(UIText.Language.EN) String title,
											String progressText)
	{
		// The cast requires the stored value to be this UIContext type; anything else raises
		// ClassCastException.
		var uiContext = (UIContext) contextProvider.get(AppContext.class).get("monolithUIContext");
		final var task = new AppProcessLoggerTask<>(contextProvider, taskFunction);
		// The logger name is the literal prefix followed directly by the app OID.
		ProcessLoggerDialogCreator.startAndShow(uiContext.getUiContainer(), uiContext,
				MonolithBridgeUtil.toUIText(contextProvider, title), task,
				"Logging for app" + contextProvider.get(AppContext.class).getYouniversalAppOid(), false,
				Text.valueOf(progressText));

		// The result is read from the task after startAndShow returns; it is null if execute has
		// not yet assigned it.
		return task.getResult();
	}
}
