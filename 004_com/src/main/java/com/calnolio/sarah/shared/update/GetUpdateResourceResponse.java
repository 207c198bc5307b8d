package com.calnolio.sarah.shared.update;

import com.calnolio.lisa.io.SocketIOException;
import com.calnolio.lisa.web.shared.FileHTTPMessageContentHandler;
import com.calnolio.lisa.web.shared.HTTPRequest;
import com.calnolio.lisa.web.shared.HTTPResponse;

import java.io.File;

import ln.base_data.time.TimeUtil;

/**
 * Abstraction over HTTPResponse. Simplifies communication on client and server side for specific purposes.
 * <p/>
 * After the constructor finished successfully, the HTTPResponse was checked for being non-null with the correct content type.
 * Otherwise an informative SocketIOException is thrown.
 * You can be sure that a correct object is created when the constructor has finished without Exception.
 */
public class GetUpdateResourceResponse extends UpdateResponse {

  private byte[] fileContent;
  private File file;

  // server side, creating a valid HTTPResponse
  public GetUpdateResourceResponse(File file) {
    this.file = file;
  }

  /**
   * @throws NullPointerException if HTTPResponse is null
   */
  public GetUpdateResourceResponse(HTTPRequest req, HTTPResponse res) throws SocketIOException {
    super(req, res, CONTENT_TYPE_UPDATE_RESOURCE);

    this.fileContent = res.getContent();
  }

  /**
   * @return bytes of requested file
   */
  public byte[] getFileContent() {
    return fileContent;
  }

  public HTTPResponse createHTTPResponse() {
    HTTPResponse res = new HTTPResponse("200 OK");
    res.setContentHandler(new FileHTTPMessageContentHandler(this.file));
    res.setContentType(CONTENT_TYPE_UPDATE_RESOURCE);
    // The file's modification time becomes Last-Modified, converted from epoch milliseconds to
    // UTC.
    res.setLastModified(TimeUtil.legacyLongToUTC(file.lastModified()));
    res.setWriteOnlyHeader(false);

    return res;
  }

}
