package com.calnolio.sarah.client.communication.framework.servlet;

import com.calnolio.http.client.Response;
import com.calnolio.sarah.client.communication.SarahConnectionController;
import com.calnolio.sarah.client.communication.ServerException;
import com.calnolio.sarah.shared.web.SarahResponse;

/**
 * Provides the {@link SarahResponse} from the http response. It is not recommended to use the {@link SarahResponse}
 * object inside this method, as the used {@link SarahConnectionController} might be closed and an exception is thrown.
 */
public interface ResponseHandler
{
    /**
     * Provides the {@link SarahResponse} from the http response. It is <b>not</b> recommended to use the
     * {@link SarahResponse} object inside this method, as the used {@link SarahConnectionController} might be closed
     * and an exception is thrown.
     *
     * @param httpResponse
     *            the http response that shall be converted to a {@link SarahResponse}.
     * @param connectionController
     *            the connectionController that can be used within the response. This
     *            {@link SarahConnectionController} might be closed before accessing the
     *            {@link SarahResponse#getInputStream()}.
     * @return the generated {@link SarahResponse}.
     * @throws ServerException
     *             if an error occurs during creating the {@link SarahResponse}.
     */
    SarahResponse handleHTTPResponse(Response httpResponse, SarahConnectionController connectionController)
        throws ServerException;
}
