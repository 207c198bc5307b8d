package com.calnolio.sarah.shared.webservice;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.calnolio.base.superjava.Open;

import java.util.ArrayList;
import java.util.List;

@Open
public class WebServiceInfo {
  /** The unique installation ID of the server. */
  public final String installationId;
  /** The URL paths of HTTP/REST web services provided by the server. */
  public final List<String> httpMappings;
  /** The URL paths of web socket web services provided by the server. */
  public final List<String> webSocketMappings;

  /**
   * The primary constructor.
   *
   * @param installationId     See {@link #installationId}.
   * @param httpMappings       See {@link #httpMappings}.
   * @param webSocketMappings  See {@link #webSocketMappings}.
   */
  @JsonCreator
  public WebServiceInfo(
      @JsonProperty(value = "installationId", required = true) String installationId,
      @JsonProperty(value = "httpMappings", required = true) List<String> httpMappings,
      @JsonProperty(value = "webSocketMappings", required = true) List<String> webSocketMappings
  ) {
    this.installationId = installationId;
    // The lists are copied so later changes to the caller's lists do not reach this object. A null
    // list throws a NullPointerException here; required = true makes Jackson reject a missing
    // property but not an explicit null.
    this.httpMappings = new ArrayList<>(httpMappings);
    this.webSocketMappings = new ArrayList<>(webSocketMappings);
  }
}
