package com.calnolio.sarah.shared.update;

import com.calnolio.lisa.io.SocketIOException;
import com.calnolio.lisa.util.SVNRevisionIDLegacyHandler;
import com.calnolio.lisa.util.SoftwareVersion;
import com.calnolio.lisa.web.shared.HTTPRequest;
import com.calnolio.lisa.web.shared.HTTPResponse;

/**
 * Abstraction over HTTPResponse. Simplifies communication on client and server side for specific purposes.
 * <p/>
 * After the constructor finished successfully, the HTTPResponse was checked for being non-null with the correct content type.
 * Otherwise an informative SocketIOException is thrown.
 * You can be sure that a correct object is created when the constructor has finished without Exception.
 */
public class GetUpdateStateResponse extends UpdateResponse {

  private UpdateState updateState;
  private SoftwareVersion softwareVersion;

  // creating a valid HTTPResponse
  public GetUpdateStateResponse(UpdateState updateState, SoftwareVersion sv) {
    this.updateState = updateState;
    this.softwareVersion = sv;
  }

  /**
   * @throws NullPointerException if HTTPResponse is null
   */
  public GetUpdateStateResponse(HTTPRequest req, HTTPResponse res) throws SocketIOException {
    super(req, res, CONTENT_TYPE_UPDATE_STATE);

    updateState = new UpdateState(res.getContent());

  }

  public UpdateState getUpdateState() {
    return updateState;
  }

  /**
   * The handler is passed through to write each available version in its persistent form relative
   * to our version.
   */
  public HTTPResponse createHTTPResponse(SVNRevisionIDLegacyHandler idHandler) {
    HTTPResponse res = new HTTPResponse("200 OK");
    res.setContentType(CONTENT_TYPE_UPDATE_STATE);

    res.setContent(updateState.toByteArray(softwareVersion, idHandler));

    return res;
  }

}
