/*
 * Contract for a web service bound to one realm. execute handles a request against the model named
 * by a ModelKey within an HTTP context, and the interface also exposes the realm and two boolean
 * queries.
 */
package com.calnolio.sarah.server.webservice;

import com.calnolio.lisa.web.shared.HTTPExecutionContext;
import com.calnolio.lisa.web.soap.WebServiceRealm;
import com.calnolio.lisa.web.soap.WebServiceRequest;
import com.calnolio.lisa.web.soap.WebServiceResponse;

import ln.base_lang.MultipleInstancesAllowedService;
import ln.imdb.string.ModelKey;

/**
 * Interface for web service with a specific realm.
 */
public interface WebService extends MultipleInstancesAllowedService {

  public WebServiceResponse execute(ModelKey modelKey, WebServiceRequest request, HTTPExecutionContext ctx);

  public boolean checkApplicationIsRunning(WebServiceRequest request);

  public WebServiceRealm getRealm();

  public boolean isUseAllowed();

}
