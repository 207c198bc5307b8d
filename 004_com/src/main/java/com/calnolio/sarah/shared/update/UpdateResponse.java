package com.calnolio.sarah.shared.update;

import com.calnolio.lisa.io.HTTPSocketIOException;
import com.calnolio.lisa.io.SocketIOException;
import com.calnolio.lisa.web.shared.HTTPRequest;
import com.calnolio.lisa.web.shared.HTTPResponse;

import ln.base_data.i18n.UITextBlock;
import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;

/**
 * Abstraction over HTTPResponse. Simplifies communication on client and server side for specific purposes.
 *
 * After the constructor finished successfully, the HTTPResponse was checked for being non-null with the correct content type.
 * Otherwise an informative SocketIOException is thrown.
 * You can be sure that a correct object is created when the constructor has finished without Exception.
 */
public class UpdateResponse {


  static final String CONTENT_TYPE_UPDATE_STATE = "application/calnolio-update-updatestate";
  public static final String ContentType_UpdateMetaInfo = "application/calnolio-update-metainfo";
  static final String CONTENT_TYPE_UPDATE_RESOURCE = "application/calnolio-update-resource";

  /**
   * Used by server side subclasses that build responses; no checks run.
   */
  public UpdateResponse() {
  }

  /**
   * The status is checked before the content type, and it must equal "200 OK" exactly. A null
   * response throws NullPointerException on the first call.
   */
  public UpdateResponse(HTTPRequest req, HTTPResponse res, String contentType) throws SocketIOException {
    if (!res.getStatusCode().equals("200 OK")) { throw new HTTPSocketIOException((byte) 5, UITextBlock.textGlobal("\n%1")
        .param("%1", UITextBlock.textDE("Falscher Status-Code vom Server: %1").param("%1", TextBlock.safeValueOf(res.getStatusCode())).build())
        .build(), req, res);
    }

    // if content type of HTTP message is unacceptable, this is an ugly bug
    if (!res.isContentType(contentType)) {

      // a plain text response carries the server's error message
      if (res.isContentType("text/plain")) { throw new SocketIOException(TextBlock.safeValueOf(res.getTextContent())); }

      // Any other content type means client and server disagree, so the message lists URL, actual
      // and expected type.
      throw new SocketIOException(Text.safeValueOf("Should not happen - HTTPResponse has wrong content type - URL: " + req.getHTTPURL() + ", content type: " + res
          .getContentType() + ", should be: " + contentType));
    }
  }

}
