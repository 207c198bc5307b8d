package com.calnolio.sarah.shared.update;

import com.calnolio.lisa.io.SocketIOException;
import com.calnolio.lisa.update.UpdateResourceMetaInfo;
import com.calnolio.lisa.web.shared.HTTPRequest;
import com.calnolio.lisa.web.shared.HTTPResponse;

import java.io.IOException;

/**
 * Abstraction over HTTPResponse. Simplifies communication on client and server side for specific purposes.
 * <p/>
 * After the constructor finished successfully, the HTTPResponse was checked for being non-null with the correct content type.
 * Otherwise an informative SocketIOException is thrown.
 * You can be sure that a correct object is created when the constructor has finished without Exception.
 */
public class GetUpdateMetaInfoResponse extends UpdateResponse {


  private UpdateResourceMetaInfo metaInfo;

  // creating a valid HTTPResponse
  public GetUpdateMetaInfoResponse(UpdateResourceMetaInfo metaInfo) {
    this.metaInfo = metaInfo;
  }

  /**
   * @throws NullPointerException if HTTPResponse is null
   */
  public GetUpdateMetaInfoResponse(HTTPRequest req, HTTPResponse res) throws SocketIOException {
    super(req, res, ContentType_UpdateMetaInfo);

    // A parse failure of the content surfaces as SocketIOException, so callers handle one
    // exception type for transport and decoding errors.
    try {
      this.metaInfo = new UpdateResourceMetaInfo(res.getContent());
    } catch (IOException e) {
      throw new SocketIOException(e, "", 443);
    }
  }

  public UpdateResourceMetaInfo getUpdateMetaInfo() {
    return metaInfo;
  }

  /**
   * Requires metaInfo to be non-null; the parsing constructor also sets it.
   */
  public HTTPResponse createHTTPResponse() {
    HTTPResponse res = new HTTPResponse("200 OK");
    res.setContentType(ContentType_UpdateMetaInfo);

    res.setContent(metaInfo.toByteArray());

    return res;
  }

}
