/*
 * Routes a hyperlink. A URL that parses as an external navigation point is handed to a newly
 * started CalnoLio process, with the parsed URL as its only argument. Every other URL, including
 * null, goes to fireNavigationPerformed. An IOException from either path is shown to the user in
 * an exception dialog on the current UI container rather than propagating.
 */
package com.calnolio.sarah.client;

import com.calnolio.lisa.application.installation.CalnoLioExecutionUtil;
import com.calnolio.lisa.applicationframe.navigation.InternalURL;
import com.calnolio.lisa.applicationframe.navigation.LNExternalNavigationPoint;
import com.calnolio.lisa.ui.ExternalNavigationHandler;
import com.calnolio.lisa.ui.UIController;
import com.calnolio.lisa.util.ProcessExecutor;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;

import java.io.IOException;

import ln.base_data.Data;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;

/**
 * Simple default implementation of an external navigation handler.
 *
 */
public class DefaultExternalNavigationHandler extends ExternalNavigationHandler {
    
	@Override
	public final void navigateTo(final String url) {
		try {

			// Stays false for a null url, so a null is never parsed and is passed to
			// fireNavigationPerformed as is.
			boolean isExternal = false;
			InternalURL internalURL = null;

			if (url != null) {
				internalURL = InternalURL.tryParseInternalReference(url);

				isExternal = LNExternalNavigationPoint.isCalnoLioExternalNavigationPoint(internalURL);
			}

			try {
				if (isExternal) {
					// external navigation points are handed over to a new CalnoLio process
					ProcessExecutor.execute(CalnoLioExecutionUtil.createProcessBuilderForCalnoLioExecutable(new String[]{internalURL.toString()}));
				} else {
					// Receives the original string, not the parsed InternalURL.
					fireNavigationPerformed(url);
				}
			}
			catch (IOException ioe) {
				// The exception is rethrown unchanged so that the enclosing catch below shows it
				// in the dialog.
				throw passThroughIOException(ioe);
			}

		}
		catch (IOException ioe) {
			// The dialog's title is a fixed German text; the message is taken from the exception
			// itself.
			LNExceptionDialogCreator.newDialog(UIController.getInstance().getCurrentUIContainer().getUIContext())
				.withTitle((Data) UIText.DE("Hyperlink öffnen"))
				.withMessage(LNException.getMessageDataFrom(ioe))
				.withThrowable(ioe)
				.show();
		}
	}
	
    private static IOException passThroughIOException(final IOException ioe) {
    	return ioe;
    }
    
}
