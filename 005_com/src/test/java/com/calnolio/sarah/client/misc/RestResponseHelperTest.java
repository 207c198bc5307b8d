package com.calnolio.sarah.client.misc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.http.HttpStatus;
import com.calnolio.http.RHttpHeader;
import com.calnolio.http.client.Response;
import com.calnolio.sarah.servlet.rest.ResponseUtil;
import com.calnolio.sarah.servlet.rest.errorhandling.ErrorObject;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * A REST error of the server, as its error mapper writes it, shows its message on the client; an
 * error without a detail (as the server sends for its internal errors) or without a JSON body has none.
 */
class RestResponseHelperTest {

    @Test
    void theClientReadsTheMessageOfARestError() throws Exception {
        javax.ws.rs.core.Response error = ResponseUtil.createErrorsJsonResponse(
                new ErrorObject(javax.ws.rs.core.Response.Status.BAD_REQUEST).setDetail("Das Kennwort ist zu kurz."));
        assertEquals("Das Kennwort ist zu kurz.", RestResponseHelper.parseErrorDetail(response((String) error.getEntity())).toString());

        String internal = (String) ResponseUtil.createErrorsJsonResponse(new ErrorObject(javax.ws.rs.core.Response.Status.INTERNAL_SERVER_ERROR)).getEntity();
        assertTrue(RestResponseHelper.parseErrorDetail(response(internal)).isNIL());
        assertTrue(RestResponseHelper.parseErrorDetail(response("<html>Bad Request</html>")).isNIL());
    }

    private static Response response(String body) {
        return new Response(HttpStatus.BAD_REQUEST, new RHttpHeader(), body.getBytes(StandardCharsets.UTF_8));
    }
}
