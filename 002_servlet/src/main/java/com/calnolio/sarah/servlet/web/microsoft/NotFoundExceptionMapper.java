/*
 * Turns a NotFoundException reaching this JAX-RS provider into a 404 response. Its JSON body lists
 * one supported API version, built from fixed route, protocol and minimum-version values plus the
 * running server's software version.
 */
package com.calnolio.sarah.servlet.web.microsoft;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.calnolio.lisa.spi.VersionService;

import javax.ws.rs.NotFoundException;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import ln.base_data.Data;
import ln.base_data.text.Text;
import ln.base_log.Logger;

@Provider
public class NotFoundExceptionMapper implements ExceptionMapper<NotFoundException>
{
	@Override
	public Response toResponse(NotFoundException exception)
	{
		try
		{
			VersionInformation information = new VersionInformation();
			information.setVersion("1");
			information.setRoute("SarahResource");
			information.setProtocol("servlet");
			information.setServerVersion(readSoftwareVersion());
			information.setMinSupportedExcelAddinVersion("0.0.0");

			return Response
					.status(Response.Status.NOT_FOUND)
					.entity(new VersionNotSupportedInformation(information).toJson())
					.type("application/json")
					.build();

		} catch (JsonProcessingException ex)
		{
			Logger.fatal((Data) Text.valueOf("Cannot provide rest api version information"), ex);
			return Response.status(Response.Status.NOT_FOUND).build();
		}

	}

	private String readSoftwareVersion()
	{
		return VersionService.getSoftwareVersion().toString();
	}
}
