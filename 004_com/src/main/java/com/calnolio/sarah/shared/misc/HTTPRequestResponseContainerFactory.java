/*
 * Bundles the access request the server received, the HTTP request as it read it and the response
 * it sent into one HTTPRequestResponseProvider with final fields. Callers reach it only through
 * the static createForServer method, because both constructors are private; the holder just hands
 * back the three objects and joins their string forms.
 */
package com.calnolio.sarah.shared.misc;

import com.calnolio.lisa.log.httpmonitor.HTTPRequestResponseProvider;
import com.calnolio.lisa.web.shared.AccessRequest;
import com.calnolio.lisa.web.shared.HTTPRequest;
import com.calnolio.lisa.web.shared.HTTPResponse;

import org.jetbrains.annotations.NotNull;

/**
 * Puts one request and its response together for the HTTP monitor.
 */
public final class HTTPRequestResponseContainerFactory {

    /**
     * Private, because the class serves only as a home for the static factory method.
     */
    private HTTPRequestResponseContainerFactory() {
    }

    /**
     * @return the request the server got, as it read it, and the response it sent
     */
    @NotNull
    public static HTTPRequestResponseProvider createForServer(@NotNull AccessRequest accessRequest, @NotNull HTTPRequest request,
                                                              @NotNull HTTPResponse response) {
        return new Container(accessRequest, request, response);
    }

    private static final class Container implements HTTPRequestResponseProvider {

        private final AccessRequest accessRequest;
        private final HTTPRequest request;
        private final HTTPResponse response;

        private Container(AccessRequest accessRequest, HTTPRequest request, HTTPResponse response) {
            this.accessRequest = accessRequest;
            this.request = request;
            this.response = response;
        }

        public AccessRequest getAccessRequest() {
            return accessRequest;
        }

        public HTTPRequest getHTTPRequest() {
            return request;
        }

        public HTTPResponse getHTTPResponse() {
            return response;
        }

        @Override
        public String toString() {
            // Puts each part's string form on its own line, in the order access request, request,
            // response.
            return accessRequest + "\n" + request + "\n" + response;
        }
    }
}
