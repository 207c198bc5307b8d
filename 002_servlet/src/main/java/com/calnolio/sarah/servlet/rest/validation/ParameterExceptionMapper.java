/*
 * Maps every Jersey parameter exception, for example a missing or unconvertible query parameter,
 * to an empty 400 response, dropping the exception's own status and message.
 */
package com.calnolio.sarah.servlet.rest.validation;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;

import org.glassfish.jersey.server.ParamException;

public class ParameterExceptionMapper implements ExceptionMapper<ParamException> {

    @Override
    public Response toResponse(ParamException exception) {
        return Response.status(Response.Status.BAD_REQUEST).build();
    }
}
