/*
 * Runs the password-change REST requests and turns every failure into a dialog titled for password
 * changes. fetchBytes and fetchString share fetchBody, which returns the body on HTTP 200 and null
 * otherwise. sendChangeRequest runs the request through a please-wait helper and reports success
 * as a boolean. parseErrorDetail reads the first error object from a failed response and decodes
 * its detail as display text for both paths.
 */
package com.calnolio.sarah.client.misc;

import com.calnolio.http.HttpStatus;
import com.calnolio.http.client.ClientException;
import com.calnolio.http.client.Request;
import com.calnolio.http.client.Response;
import com.calnolio.lisa.applicationframe.UIContainer;
import com.calnolio.lisa.io.ObjectMapperUtil;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.lisa.widgets.dialogs.pleasewait.PleaseWaitFactory;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import ln.base_data.AbstractDataType;
import ln.base_data.Data;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.text.Text;
import ln.base_encode.DecodingException;
import ln.base_log.Logger;
import ln.base_util.ThrowableUtil;

import calnolio.service.connection.ClientErrorObject;
import calnolio.service.connection.ErrorResponseParser;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class RestResponseHelper {

    private RestResponseHelper() {
        throw new AssertionError();
    }

    // ----- REST result helper ---------------------------------------------------------------------------------------
    @Nullable
    static byte[] fetchBytes(@NotNull UIContainer container, @NotNull Request request) {
        // The cast holds because fetchBody returns bytes when asBytes is true, or null.
        return (byte[]) fetchBody(container, request, true);
    }

    @Nullable
    static String fetchString(@NotNull UIContainer container, @NotNull Request request) {
        return (String) fetchBody(container, request, false);
    }

    static boolean sendChangeRequest(@NotNull UIContainer container, @NotNull Request request) {

        try {
            // The request runs inside the please-wait helper, and failures from it arrive as
            // ExecutionException.
            Response response = PleaseWaitFactory.showIfNecessary(container.getUIContext(),
                                                                  UIText.DE("Kennwort ändern"),
                                                                  (Callable<Response>) request::sendAndWait);

            // The response is closed on every path, including the early OK return.
            try (Response closeableResponse = response) {
                assert closeableResponse != null;

                if (closeableResponse.status() == HttpStatus.OK) {
                    return true;
                }

                // With status 400 and a decodable detail, the server's message is shown to the
                // user. Any other status shows the generic text and logs the detail when there is
                // one.
                Data<?> message = parseErrorDetail(closeableResponse);
                if (closeableResponse.status() == HttpStatus.BAD_REQUEST && !message.isNIL()) {
                    LNOptionPane.showErrorMessage(container, UIText.DE("Kennwort ändern"), message);
                } else {
                    if (!message.isNIL()) {
                        Logger.fatal(message);
                    }
                    LNOptionPane.showErrorMessage(container, UIText.DE("Kennwort ändern"), UIText.DE("Das Kennwort konnte nicht geändert werden!"));
                }
            }
        } catch (ExecutionException|IOException e) {
            LNExceptionDialogCreator.newDialog(container.getUIContext())
                                    .withTitle(UIText.DE("Kennwort ändern"))
                                    .withMessage(LNException.getTargetMessageData(e))
                                    .withThrowable(ThrowableUtil.getCause(e))
                                    .show();
        }

        return false;
    }

    /*
     * REST error response parser
     */
    static Data<?> parseErrorDetail(Response errorResponse) throws IOException {
        // The order matters: the first type that decodes wins, so a detail accepted as UIText is
        // never tried as UITextBlock or Text.
        List<AbstractDataType<?>> types = List.of(UIText.TYPE, UITextBlock.TYPE, Text.TYPE);
        // Only the first error object in the body is used, and it is parsed with the response's
        // numeric status code.
        ClientErrorObject errorObject = new ErrorResponseParser(ObjectMapperUtil.createDefaultObjectMapper(), errorResponse.bodyAsBytes(), errorResponse.status().code()).parseFirst();

        if (errorObject.getDetail() != null) {
            for (AbstractDataType<?> type : types) {
                try {
                    return (Data<?>) type.decode(errorObject.getDetail());
                } catch (DecodingException ignored) {
                    // try the next type
                }
            }
        }
        // Returned when there is no detail or when no type decodes it. Callers test for this with
        // isNIL.
        return Text.NIL;
    }

    /**
     * For a non-200 status, the detail is logged and only the generic message is shown. An
     * IOException from parsing the error also ends in the exception dialog.
     */
    private static Object fetchBody(@NotNull UIContainer container, @NotNull Request request, boolean asBytes) {
        try {
            Response response = request.sendAndWait();

            try (Response closeableResponse = response) {
                if (closeableResponse.status() == HttpStatus.OK) {
                    if (asBytes) {
                        return closeableResponse.bodyAsBytes();
                    } else {
                        return closeableResponse.bodyAsString(StandardCharsets.UTF_8);
                    }
                }

                Data<?> message = parseErrorDetail(closeableResponse);
                if (!message.isNIL()) {
                    Logger.fatal(message);
                }
                LNOptionPane.showErrorMessage(container, UIText.DE("Kennwort ändern"), UIText.DE("Das Kennwort konnte nicht geändert werden!"));

            }
        } catch (ClientException | IOException e) {
            LNExceptionDialogCreator.newDialog(container.getUIContext())
                                    .withTitle(UIText.DE("Kennwort ändern"))
                                    .withMessage(LNException.getTargetMessageData(e))
                                    .withThrowable(ThrowableUtil.getCause(e))
                                    .show();
        }

        // Null is reached only after a message or dialog has already been shown.
        return null;
    }
}
