/*
 * Serves file-share downloads. The request URL is decoded and stripped of its query string and its
 * /fileshare/ prefix. The remaining token goes to FileShareManager together with the HEAD and
 * keep-alive flags, and a null result becomes a 404.
 */
package com.calnolio.sarah.server.web;

import com.calnolio.http_server.HttpRequest;
import com.calnolio.lisa.web.shared.HTTPExecutionContext;
import com.calnolio.lisa.web.shared.HTTPResponse;
import com.calnolio.sarah.server.web.connection.JettyServlet;

import ln.base_util.EncodingUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Servlet to retrieve file shares.
 */
public final class FileShareJettyServlet extends JettyServlet<FileRequest> {
	
	
	@Override
	protected FileRequest createAccessRequest(@NotNull HttpRequest req, @NotNull HTTPExecutionContext context) {
		return new FileRequest(req);
	}

	@Override
	protected HTTPResponse doExecuteRequest(FileRequest request, HTTPExecutionContext context) {
		String url = request.getUrl();
		
		url = EncodingUtil.fromURLEncodedUTF8(url);
		
		//cut the GET parameters:
		int last = url.indexOf('?');
		if (last!=-1 ) {
			url = url.substring(0, last);
		}
		
		//get rid of:
		//fileshare/
		String token = url.substring("fileshare".length()+1+1);
		
		// The prefix cut skips 11 characters, the length of "/fileshare/", so
		// "/fileshare/ab12?x=1" yields the token "ab12".
		HTTPResponse resp = FileShareManager.getInstance().serveAndRemove(token, request.isEmptyBody(), 
				request.isKeepAliveConnection());
		
		if (resp!=null) {
			return resp;
		} else {
			return FileRequest.createNotFoundResponse(url);
		}
	}


}
