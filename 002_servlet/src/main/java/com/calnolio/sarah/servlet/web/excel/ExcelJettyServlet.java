/*
 * Serves HTTP requests from an Excel add-in by overriding the hooks of a session-based servlet
 * base class. createAccessRequest gathers credentials, model key, session ID, authenticator code,
 * logoff mode and the Authorization header from the form body, query string and headers.
 * createCredentials turns these into credentials, and createSession opens an ExcelSession whose ID
 * is written back into the request. doExecuteRequest looks that session up by ID and either
 * forwards a servlet call to it or answers with a small HTML table. Failures become SarahResponse
 * errors, and authentication failures are rendered in the client's language and formats.
 */
package com.calnolio.sarah.servlet.web.excel;

import com.calnolio.http_server.HttpRequest;
import com.calnolio.lisa.locale.LanguageAndFormattingContext;
import com.calnolio.lisa.spi.VersionService;
import com.calnolio.lisa.web.shared.Credentials;
import com.calnolio.lisa.web.shared.DatabaseCredentials;
import com.calnolio.lisa.web.shared.HTTPExecutionContext;
import com.calnolio.lisa.web.shared.HTTPResponse;
import com.calnolio.lisa.web.shared.LNAuthenticateException;
import com.calnolio.lisa.web.shared.PlainCredentials;
import com.calnolio.lisa.web.shared.SessionHandlingType;
import com.calnolio.sarah.server.modelaccess.IMDBManager;
import com.calnolio.sarah.server.session.ExcelSession;
import com.calnolio.sarah.server.session.SessionManager;
import com.calnolio.sarah.server.web.connection.HttpRequestWrapper;
import com.calnolio.sarah.servlet.web.AbstractAuthenticationJettyServlet;
import com.calnolio.sarah.servlet.web.CredentialUtil;
import com.calnolio.sarah.servlet.web.session.SessionJettyServlet;
import com.calnolio.sarah.shared.communication.framework.internal.AccessRequest;
import com.calnolio.sarah.shared.web.ExcelAccessRequest;
import com.calnolio.sarah.shared.web.ExcelHTMLContent;
import com.calnolio.sarah.shared.web.HTTPContent;
import com.calnolio.sarah.shared.web.SarahResponse;
import com.calnolio.user.server.DatabaseAccessType;

import java.io.IOException;
import java.util.Properties;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_lang.ErrorCodeOwner;
import ln.base_util.StringUtil;
import ln.base_util.TargetExceptionOwner;
import ln.imdb.DatabaseAccessException;
import ln.imdb.DatabaseException;
import ln.imdb.TimeoutException;
import ln.imdb.string.ModelKey;
import ln.imdb.string.WrongCharacterException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Each hook here works on an ExcelAccessRequest, the request type bound to the generic base class.
 */
public final class ExcelJettyServlet extends SessionJettyServlet<ExcelAccessRequest> {
  public String getStatus() {
    return "ExcelRequestHandler: activated";
  }

  @Override
  protected ExcelSession createSession(final ExcelAccessRequest excelRequest, final HTTPExecutionContext context)
      throws DatabaseAccessException, DatabaseException, TimeoutException, LNAuthenticateException {
    // The context's credentials are cast to DatabaseCredentials, so any other Credentials type
    // fails here with a ClassCastException.
    final ExcelSession excelSession =
        ExcelSession.create(AbstractAuthenticationJettyServlet::getSessionUser,
            (DatabaseCredentials) context.getCredentials(), context.getClientName(), context.getSecurityManager());
    // Writing the new ID back lets the session lookup in doExecuteRequest use it, and lets the
    // LOGIN reply send it to the client.
    excelRequest.setSessionID(excelSession.getSessionID());
    return excelSession;
  }

  @Override
  protected DatabaseAccessType getDatabaseAccessType(final ExcelAccessRequest request) {
    // Every Excel request gets this access type, whatever its content.
    return DatabaseAccessType.LOGIN_EXCEL_CLIENT;
  }

  @Override
  protected ExcelAccessRequest createAccessRequest(@NotNull final HttpRequest httpRequest,
      @NotNull final HTTPExecutionContext httpExecutionContext) throws IOException {
    final HttpRequestWrapper wrapper = new HttpRequestWrapper(httpRequest);
    final ExcelAccessRequest excelRequest = new ExcelAccessRequest(wrapper);

    final String contentType = httpRequest.contentType();
    // The body is parsed only for LOGIN requests; startsWith also accepts a charset suffix such as
    // "application/x-www-form-urlencoded; charset=UTF-8".
    if (excelRequest.getSpecialRequestType() == ExcelAccessRequest.SpecialRequestType.LOGIN && contentType != null
        && contentType.startsWith("application/x-www-form-urlencoded")) {
      final String content = createTextContent(wrapper);

      final Properties urlProperties = HttpRequest.createUrlProperties(content);
      excelRequest.setUserName(urlProperties.getProperty("username"));
      excelRequest.setPassword(urlProperties.getProperty("password"));
    }

    // fall back to credentials from the query string
    final Properties urlProperties = httpRequest.urlProperties();
    // The query string is used only when both values are still empty, so a body that supplied just
    // the user name keeps an empty password.
    if (StringUtil.isEmpty(excelRequest.getUserName()) && StringUtil.isEmpty(excelRequest.getPassword())) {
      excelRequest.setUserName(urlProperties.getProperty("username"));
      excelRequest.setPassword(urlProperties.getProperty("password"));
    }
    // These three values always come from the query string and overwrite anything set earlier.
    excelRequest.setModelKey(urlProperties.getProperty("modelkey"));
    excelRequest.setSessionID(urlProperties.getProperty("sessionID"));
    excelRequest.setAuthenticatorCode(urlProperties.getProperty("authcode"));
    final String forceLogoff = urlProperties.getProperty("forcelogoff");
    // A missing forcelogoff means ABORT; any other value must match an enum constant name exactly,
    // or valueOf throws IllegalArgumentException.
    excelRequest.setSessionHandlingType(
        forceLogoff == null ? SessionHandlingType.ABORT : SessionHandlingType.valueOf(forceLogoff));
    // Only the first Authorization header counts; without one the field stays null.
    excelRequest.setAuthorization(httpRequest.header().firstValue("Authorization").orElse(null));
    return excelRequest;
  }

  @Override
  protected Credentials createCredentials(final ExcelAccessRequest ars, final HTTPExecutionContext executionContext)
      throws LNAuthenticateException {

    // The model key is parsed and its database checked before any credential path, so an unknown
    // database fails even when an Authorization header is present.
    final ModelKey modelKey = parseModelKey(ars);
    verifyDatabase(modelKey);

    // Precedence is Authorization header, then authenticator code, then user name and password.
    if (hasAuthorization(ars)) {
      return CredentialUtil.generateFromAuthorizationString(ars.getAuthorization(), modelKey,
          ars.getSessionHandlingType());
    }
    if (hasAuthenticatorCode(ars)) {
      // This path passes the raw model key string and the session handling type, while the plain
      // path below uses the parsed key and no handling type.
      return CredentialUtil.saltCredentialsIfNecessary(createPlainCredentials(ars));
    }
    return CredentialUtil.saltCredentialsIfNecessary(
        PlainCredentials.create(modelKey, ars.getUserName(), ars.getPassword()));
  }

  @Override
  protected HTTPResponse doExecuteRequest(ExcelAccessRequest excelRequest,
      HTTPExecutionContext executionContext) {
    try {
      // The session is dereferenced only in the servlet, LOGIN and LOGOFF paths; any failure there
      // is handled by the catch below.
      final ExcelSession excelSession =
          (ExcelSession) SessionManager.instance().getSession(excelRequest.getSessionID());

      HTTPContent responseContent;
      final ExcelAccessRequest.ExcelServletArgumentProvider servletArgumentContainer =
          (ExcelAccessRequest.ExcelServletArgumentProvider) excelRequest.getObjectContent();
      final ExcelAccessRequest.SpecialRequestType specialRequestType = excelRequest.getSpecialRequestType();
      // Object content means a servlet call: an AccessRequest of type SERVLET carrying the servlet
      // key, the method key and the URL as its single argument.
      if (servletArgumentContainer != null) {
        final String sUrl = servletArgumentContainer.getArgument();
        final int servletNumber = servletArgumentContainer.getServletKey();
        final int methodNumber = servletArgumentContainer.getMethodKey();

        final Object oResponse = excelSession.executeRequest(
            new AccessRequest(AccessRequest.Type.SERVLET, servletNumber, methodNumber, null, true,
                new Object[]{sUrl}));
        responseContent = (HTTPContent) oResponse;
        // For LOGOFF the session is destroyed only after the servlet call, so the call still runs
        // inside it.
        if (specialRequestType == ExcelAccessRequest.SpecialRequestType.LOGOFF) {
          excelSession.destroy();
        }
      } else {
        // A malformed request gets a German incompatibility notice that names the running release
        // label.
        if (excelRequest.isMalformed()) {
          final Data content = UIText.textDE(
              "Die Anfrage kann nicht ausgeführt werden!"
                  + " Das verwendete CalnoLio.Excel-Add-In ist nicht kompatibel mit %1.")
              .param("%1", UIText.GLOBAL(VersionService.getSoftwareVersion().getReleaseLabel()))
              .build();

          final ExcelHTMLContent htmlContent = new ExcelHTMLContent(null);
          htmlContent.addTableData(DisplayDataFormatContextManager.toDisplayString(content));

          responseContent = HTTPContent.createTextHTMLContent(htmlContent.createHTMLText());
        } else {
          // The reply table starts with "OK" and ends with "_ENDE_"; a LOGIN puts the session ID
          // between them, e.g. OK, <id>, _ENDE_.
          final ExcelHTMLContent htmlContent = new ExcelHTMLContent("EdgarResponse");

          htmlContent.addTableData("OK");
          if (specialRequestType != null) {
            switch (specialRequestType) {
              case LOGIN:
                htmlContent.addTableData(excelSession.getSessionID());
                break;
              case LOGOFF:
                excelSession.destroy();
                break;
              default:
                // Any other special type is thrown and turned into an error response by the catch
                // below.
                throw new IllegalStateException("snh: Unsupported SpecialRequest type!");
            }
          }
          htmlContent.addTableData("_ENDE_");

          responseContent = HTTPContent.createTextHTMLContent(htmlContent.createHTMLText());
        }
      }
      SarahResponse sarahResponse = new SarahResponse();
      sarahResponse.setHTTPContent(responseContent);
      return sarahResponse.createHTTPResponse();
    } catch (Exception e) {
      // Walks the TargetExceptionOwner chain until a target is null, e.g. a wrapper around a
      // wrapper around a DatabaseException reports the DatabaseException.
      Throwable throwable = e;
      while (throwable instanceof TargetExceptionOwner
          && ((TargetExceptionOwner) throwable).getTargetException() != null) {
        throwable = ((TargetExceptionOwner) throwable).getTargetException();
      }
      String errorCode = null;
      Object errorObject = null;
      // An error code and error object are sent only when the innermost throwable is an
      // ErrorCodeOwner.
      if (throwable instanceof ErrorCodeOwner) {
        final ErrorCodeOwner errorCodeOwner = (ErrorCodeOwner) throwable;
        errorCode = errorCodeOwner.getErrorCode();
        errorObject = errorCodeOwner.getErrorObject();
      }
      return new SarahResponse(throwable, errorCode, errorObject).createHTTPResponse();
    }
  }

  @Override
  protected HTTPResponse createAuthenticationExceptionResponse(@Nullable final ExcelAccessRequest excelRequest, final LNAuthenticateException e) {
    // The request is required because the language context is read from it.
    if (excelRequest == null) {
      throw new NullPointerException("excelRequest == null not allowed!");
    }

    final ExcelHTMLContent htmlContent = new ExcelHTMLContent("ExcelJettyResponse");
    SarahResponse response;
    try {
      // Built inside the locale context so display strings follow the client's language and
      // formats; the table holds the error code, then the message.
      response = createLanguageContext(excelRequest).callInLocaleContext(() -> {
        htmlContent.addTableData(e.getErrorCode());

        final Data errorData = buildErrorData(e);
        htmlContent.addTableData(DisplayDataFormatContextManager.toDisplayString(errorData));

        return new SarahResponse(e, e.getErrorCode(), null, errorData);
      });
    } catch (Exception ce) {
      // If the locale call fails, the response carries that exception but still gets the HTML with
      // whatever rows were added before the failure.
      response = new SarahResponse(ce);
    }
    // The HTML content is set here so both branches return it.
    response.setHTTPContent(HTTPContent.createTextHTMLContent(htmlContent.createHTMLText()));

    return response.createHTTPResponse();
  }

  private boolean hasAuthenticatorCode(final ExcelAccessRequest ars) {
    // Empty and null values both count as absent, per StringUtil.isEmpty.
    return !StringUtil.isEmpty(ars.getAuthenticatorCode());
  }

  private boolean hasAuthorization(final ExcelAccessRequest ars) {
    return !StringUtil.isEmpty(ars.getAuthorization());
  }

  private LanguageAndFormattingContext createLanguageContext(final ExcelAccessRequest excelRequest) {
    // Combines the UI language tag with the number, negative number and date formats sent by the
    // client.
    return new LanguageAndFormattingContext(excelRequest.getUITranslationService().getUILanguageTag(),
        excelRequest.getUINumberFormat(), excelRequest.getUINegativeNumberFormat(), excelRequest.getUIDateFormat());
  }

  private Data buildErrorData(final LNAuthenticateException e) {
    final Data errorData;
    // For an expired password an instruction to set a new password is appended to the message;
    // other error types keep their message data unchanged.
    if (e.getErrorType() == LNAuthenticateException.ErrorType.PASSWORD_EXPIRED) {
      errorData = UIText.textGlobal("%1 %2")
          .param("%1", e.getMessageData())
          .param("%2", UIText.DE("Bitte legen Sie im CalnoLio.Financial Client ein neues Kennwort fest!"))
          .build();
    } else {
      errorData = e.getMessageData();
    }
    return errorData;
  }

  private void verifyDatabase(final ModelKey modelKey) throws LNAuthenticateException {
    try {
      // The database returned is discarded; the call only checks that one exists for the key,
      // turning a DatabaseException into a technical authentication error.
      IMDBManager.instance().getDatabase(modelKey);
    } catch (DatabaseException e) {
      throw LNAuthenticateException.createTechnicalError(e.getMessageData());
    }
  }

  @NotNull
  private ModelKey parseModelKey(final ExcelAccessRequest ars) throws LNAuthenticateException {
    try {
      // The model key string goes through Text and Name conversion; an illegal character becomes a
      // wrong-character authentication error.
      return new ModelKey(Name.TYPE.convert(Text.safeValueOf(ars.getModelKey())));
    } catch (WrongCharacterException e) {
      throw LNAuthenticateException.createWrongCharacter(e);
    }
  }

  private PlainCredentials createPlainCredentials(final ExcelAccessRequest ars) throws LNAuthenticateException {
    try {
      // WrongCharacterException from the plain fields is reported as a wrong-character
      // authentication error, as in parseModelKey.
      return PlainCredentials.create(
          ars.getModelKey(), ars.getUserName(), ars.getPassword(),
          ars.getAuthenticatorCode(), ars.getSessionHandlingType());
    } catch (WrongCharacterException e) {
      throw LNAuthenticateException.createWrongCharacter(e);
    }
  }
}
