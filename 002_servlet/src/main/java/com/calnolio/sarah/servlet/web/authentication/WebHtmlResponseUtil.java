/*
 * Builds the HTML page shown in the browser after an external sign-in, either placing it into an
 * HTTPResponse as content or writing it straight to a servlet output stream. Both the success and
 * the failure paths go through one template loader. It reads response.html from the classpath,
 * fills in the header colour, headline, details and footer translated for the given format
 * context, and encodes the result as UTF-8. The loader falls back to the bare headline when the
 * template cannot be read, and the servlet writer logs and swallows output errors, so no public
 * method throws on those failures.
 */
package com.calnolio.sarah.servlet.web.authentication;

import com.calnolio.lisa.web.shared.HTTPResponse;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletResponse;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.text.Text;
import ln.base_log.Logger;

import org.jetbrains.annotations.NotNull;

public final class WebHtmlResponseUtil {

    private WebHtmlResponseUtil() {
    }

    /**
     * German source texts; translate picks the wording for the caller's DataFormatContext each
     * time a page is built.
     */
    private static final UIText successHeadline = UIText.DE("Anmeldung erfolgreich");
    private static final UIText successDetails = UIText.DE("Die externe Authentifizierung war erfolgreich. Sie können zum Acme Ledger Desktop zurückkehren.");

    /**
     * Public, unlike the other texts, so it can be referenced outside this class; both failure
     * methods below pass it as the headline.
     */
    public static final UIText HTML_LOGIN_FAILURE_HEADER = UIText.DE("Anmeldung fehlgeschlagen");
    private static final UIText failureDetails = UIText.DE("Bitte versuchen Sie es erneut oder wenden Sie sich ggf. an den Systemadministrator!");

    /**
     * Footer shared by both outcomes and filled into every page the template builds.
     */
    private static final UIText closeWindowFooter = UIText.DE("Sie können dieses Fenster jetzt schließen.");

    /**
     * Selects the header colour as RGB components in the 0 to 255 range: SUCCESS gives 0,140,210
     * and FAILURE gives 180,0,0. The loader writes these values as decimal text into the template.
     */
    public enum RESULT_TYPE {

        SUCCESS(0, 140, 210),
        FAILURE(180, 0, 0);

        private final int red;
        private final int green;
        private final int blue;

        public int getHeaderColorRed() {
            return red;
        }

        public int getHeaderColorGreen() {
            return green;
        }

        public int getHeaderColorBlue() {
            return blue;
        }

        RESULT_TYPE(int red, int green, int blue) {
            this.red = red;
            this.green = green;
            this.blue = blue;
        }
    }

    public static HTTPResponse generateSuccessLoginResponse(@NotNull HTTPResponse response, @NotNull DataFormatContext dataFormatContext) {
        return setHtmlResponse(response, RESULT_TYPE.SUCCESS, dataFormatContext, successHeadline, successDetails);
    }

    public static void writeSuccessLoginResponse(@NotNull HttpServletResponse response, @NotNull DataFormatContext dataFormatContext) {
        writeHtmlResponse(response, RESULT_TYPE.SUCCESS, dataFormatContext, successHeadline, successDetails);
    }

    public static HTTPResponse generateFailureLoginResponse(@NotNull HTTPResponse response, @NotNull DataFormatContext dataFormatContext) {
        return setHtmlResponse(response, RESULT_TYPE.FAILURE, dataFormatContext, HTML_LOGIN_FAILURE_HEADER, failureDetails);
    }

    public static void writeFailureLoginResponse(@NotNull HttpServletResponse response, @NotNull DataFormatContext dataFormatContext) {
        writeHtmlResponse(response, RESULT_TYPE.FAILURE, dataFormatContext, HTML_LOGIN_FAILURE_HEADER, failureDetails);
    }

    @NotNull
    public static HTTPResponse setHtmlResponse(@NotNull HTTPResponse response, @NotNull RESULT_TYPE result, @NotNull DataFormatContext dataFormatContext, @NotNull UIText headline, @NotNull UIText detailText) {
        // The template is rendered again on each call, and the same response object is returned so
        // calls can be chained.
        response.setContent(loadHtmlTemplate(dataFormatContext, result, headline, detailText));
        return response;
    }

    public static void writeHtmlResponse(@NotNull HttpServletResponse response, @NotNull RESULT_TYPE result, @NotNull DataFormatContext dataFormatContext, @NotNull UIText headline, @NotNull UIText detailText) {
        try {
            // Any failure, including one from getOutputStream, is logged as a warning and not
            // rethrown, so the caller cannot tell whether the page was sent.
            response.getOutputStream().write(loadHtmlTemplate(dataFormatContext, result, headline, detailText));
        } catch (Exception e) {
            Logger.warning((Data) Text.safeValueOf("Failed to write HTML response"), e);
        }
    }

    private static byte[] loadHtmlTemplate(@NotNull DataFormatContext dataFormatContext, @NotNull RESULT_TYPE result, @NotNull UIText headline, @NotNull UIText detailText) {
        try {
            // A null stream means the resource is absent; that case skips to the headline-only
            // fallback without logging anything.
            InputStream resource = WebHtmlResponseUtil.class.getClassLoader().getResourceAsStream("response.html");
            if (resource != null) {
                String responseTemplate = new String(resource.readAllBytes(), StandardCharsets.UTF_8);
                // Each placeholder is replaced everywhere it occurs, one pass after another; for
                // FAILURE, %HEADER_COLOR_RED% becomes 180 and the green and blue placeholders
                // become 0.
                return responseTemplate
                        .replace("%HEADER_COLOR_RED%", result.getHeaderColorRed() + "")
                        .replace("%HEADER_COLOR_GREEN%", result.getHeaderColorGreen() + "")
                        .replace("%HEADER_COLOR_BLUE%", result.getHeaderColorBlue() + "")
                        .replace("%RESULT_HEADLINE%", headline.translate(dataFormatContext))
                        .replace("%RESULT_DETAILS%", detailText.translate(dataFormatContext))
                        .replace("%RESULT_FOOTER%", closeWindowFooter.translate(dataFormatContext))
                        .getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            Logger.warning((Data) Text.safeValueOf("Failed to load HTML response resource."), e);
        }
        // Fallback for a missing or unreadable template: only the plain translated headline, still
        // encoded as UTF-8.
        return headline.translate(dataFormatContext).stringValue().getBytes(StandardCharsets.UTF_8);
    }
}
