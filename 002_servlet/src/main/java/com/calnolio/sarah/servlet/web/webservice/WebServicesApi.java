/*
 * Exposes the web services REST API as version 1, built from the default resource configuration
 * plus the resource that accepts web service info update requests.
 */
package com.calnolio.sarah.servlet.web.webservice;

import com.calnolio.sarah.server.config.SystemDatabase;
import com.calnolio.sarah.server.config.server.ServerConfig;
import com.calnolio.sarah.servlet.rest.RestApiProviderService;
import com.calnolio.sarah.servlet.rest.config.ResourceConfigUtil;

import org.glassfish.jersey.server.ResourceConfig;
import org.jetbrains.annotations.NotNull;

/**
 * REST API provider for the web services API.
 */
public class WebServicesApi implements RestApiProviderService {

  @Override
  @NotNull
  public String getName() {
    return "webservices";
  }

  @Override
  public int getVersion() {
    return 1;
  }

  @Override
  public boolean isLicensed() {
    // The API counts as licensed only while the server's web services configuration is active;
    // that flag is read inside SystemDatabase.ensureReadAccessOnSystemIMDB.
    return SystemDatabase.ensureReadAccessOnSystemIMDB(() -> ServerConfig.getInstance().getWebServicesConfig().active());
  }

  @Override
  @NotNull
  public ResourceConfig getResourceConfig() {
    // Registering the resource class routes PUT requests on request-info-update/{installationId}
    // to it.
    return ResourceConfigUtil.getDefaultResourceConfig()
        .register(RequestWebServiceInfoUpdateResource.class);
  }
}
