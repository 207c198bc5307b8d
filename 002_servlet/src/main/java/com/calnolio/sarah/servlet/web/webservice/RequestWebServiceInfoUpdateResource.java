package com.calnolio.sarah.servlet.web.webservice;

import com.calnolio.sarah.server.config.webservice.WebServiceConfig;
import com.calnolio.sarah.server.web.webservice.WebServicesManager;

import javax.ws.rs.BadRequestException;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Response;

import ln.base_data.text.Text;
import ln.base_log.Logger;

/**
 * REST API that is used to request a Web Service info update for a specific web service installation.
 */
@Path("/request-info-update")
public class RequestWebServiceInfoUpdateResource {

  /**
   * Tries to queue a web service info update as soon as possible by adding it to the corresponding web services manager.
   *
   * @param installationId The web service installation ID.
   * @return An HTTP 200 response if the data refresh request has been queued.
   */
  @PUT
  @Path("/{installationId}")
  public Response scheduleRefresh(@PathParam("installationId") String installationId) {
    // An unknown installation ID is logged as a warning and rejected with a bad request (HTTP 400)
    // before anything is queued.
    WebServiceConfig webServiceConfig = WebServicesManager.getInstance().findWebServiceConfig(installationId).orElseThrow(() -> {
      Logger.warning(Text.valueOf(String.format("Received a CalnoLio.Web Server refresh request for a unexpected installation ID '%s'. Please deactivate and activate the CalnoLio.Web Server configuration again in the CalnoLio.Administrator to renew the connection between the port and the installation ID.", installationId)));
      return new BadRequestException(String.format("Unknown web service with installation ID: %s", installationId));
    });

    // The update runs asynchronously, so the 200 response only confirms the request was handed to
    // the manager, not that the update finished.
    WebServicesManager.getInstance().asyncUpdateWebService(webServiceConfig);
    return Response.ok().build();
  }

}
