/*
 * Starts a configured job through an HTTP call. Credentials are job credentials decoded from the
 * Authorization header. The credential check looks up the job definition by the UUID taken from
 * the path, and for URL-call jobs compares the user name and encoded password with the job's
 * configured values. Execution looks the definition up again, then requires that it exists, is
 * activated, is allowed today, has the URL_CALL trigger and a URL matching the request URI, and
 * only then schedules it immediately. Every response is plain text on a connection that is not
 * kept alive: 200 on start, 500 on failure, and 401 (adjusted by HTTPErrorResponseSupport) on
 * authentication errors.
 */
package com.calnolio.sarah.servlet.web.job;

import com.calnolio.common.dom.taskmanagement.elements.JobExecutionTrigger;
import com.calnolio.common.dom.taskmanagement.elements.config.UrlExecutionConfig;
import com.calnolio.http_server.HttpRequest;
import com.calnolio.lisa.security.PasswordEncoding;
import com.calnolio.lisa.web.shared.Credentials;
import com.calnolio.lisa.web.shared.HTTPExecutionContext;
import com.calnolio.lisa.web.shared.HTTPResponse;
import com.calnolio.lisa.web.shared.JobCredentials;
import com.calnolio.lisa.web.shared.LNAuthenticateException;
import com.calnolio.sarah.server.jobsystem.ExecutableJobDefinition;
import com.calnolio.sarah.server.jobsystem.JobExecutionException;
import com.calnolio.sarah.server.jobsystem.JobSystemControl;
import com.calnolio.sarah.server.web.connection.HTTPErrorResponseSupport;
import com.calnolio.sarah.servlet.web.AbstractAuthenticationJettyServlet;
import com.calnolio.sarah.servlet.web.CredentialUtil;
import com.calnolio.user.server.DatabaseAccessType;

import java.io.FileNotFoundException;
import java.util.Objects;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.UUID;
import ln.base_data.text.Password;
import ln.base_data.text.Text;
import ln.base_data.time.point.Date;
import ln.base_log.Logger;
import ln.imdb.string.WrongCharacterException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JobJettyServlet extends AbstractAuthenticationJettyServlet<JobAccessRequest> {

    /**
     * Always throws IllegalStateException; no database access type is defined for job requests.
     */
    @Override
    protected DatabaseAccessType getDatabaseAccessType(final JobAccessRequest accessRequest) {
        throw new IllegalStateException("snh: not needed by TaskRequestHandler");
    }

    @Override
    protected JobAccessRequest createAccessRequest(@NotNull final HttpRequest request, @NotNull final HTTPExecutionContext context) {
        return new JobAccessRequest(request);
    }

    @Override
    protected Credentials createCredentials(final JobAccessRequest accessRequest, final HTTPExecutionContext context) throws LNAuthenticateException {

        // Throws INVALID_USER_OR_PASSWORD when the header is missing, which keeps the
        // requireNonNull below from failing.
        accessRequest.validateAuthorization();

        try {
            return CredentialUtil.generateJobCredentialsFromAuthorizationString(Objects.requireNonNull(accessRequest.getAuthorization()));
        } catch (final WrongCharacterException e) {
            throw LNAuthenticateException.createWrongCharacter(e);
        }
    }

    @Override
    protected void validateCredentialsAndFillContext(final JobAccessRequest accessRequest, final HTTPExecutionContext context) throws LNAuthenticateException {
        try {
            // The cast assumes the context holds the JobCredentials produced by createCredentials.
            final JobCredentials credentials = (JobCredentials) (context.getCredentials());
            final UUID jobUUID = getJobUUID(accessRequest);
            final JobSystemControl jobSystemControl = JobSystemControl.getInstance();
            final ExecutableJobDefinition jobDefinition = jobSystemControl.getJobDefinitionProducer().getJobDefinition(jobUUID);
            // When the UUID is missing, the definition is not found, or the trigger is not
            // URL_CALL, no check happens here and no error is raised; doExecuteRequest later
            // rejects those cases with 500.
            if (jobDefinition != null && jobDefinition.getExecutionConfig().getJobExecutionTrigger() == JobExecutionTrigger.URL_CALL) {
                final UrlExecutionConfig executionConfig = (UrlExecutionConfig) jobDefinition.getExecutionConfig();
                final String userName = (String) executionConfig.getValue("user");
                final Password password = (Password) executionConfig.getValue("password");
                // The user name is compared ignoring case, so "Admin" matches a configured
                // "admin". A null configured user name never matches and is rejected.
                if (!(credentials.getUserName().stringValue()).equalsIgnoreCase(userName)) {
                    throw new LNAuthenticateException(LNAuthenticateException.ErrorType.INVALID_USER_OR_PASSWORD);
                }
                // The configured password is encoded and compared exactly with the password held
                // in the credentials, and a mismatch has its own INVALID_PASSWORD error type.
                if (!(PasswordEncoding.encode(password.stringValue())).equals(credentials.getPassword())) {
                    throw new LNAuthenticateException(LNAuthenticateException.ErrorType.INVALID_PASSWORD);
                }
            }
        } catch (final WrongCharacterException e) {
            throw LNAuthenticateException.createWrongCharacter(e);
        }
    }

    @Override
    protected HTTPResponse doExecuteRequest(final JobAccessRequest accessRequest, final HTTPExecutionContext context) {
        try {

            // get job uuid
            final UUID jobUUID = getJobUUID(accessRequest);

            // get job from job system
            final JobSystemControl jobSystemControl = JobSystemControl.getInstance();
            final ExecutableJobDefinition jobDefinition = jobSystemControl.getJobDefinitionProducer().getJobDefinition(jobUUID);
            // The FileNotFoundException is not a JobExecutionException, so it falls to the generic
            // handler below: it is logged as fatal and answered with 500 and the message.
            if (jobDefinition == null) {
                throw new FileNotFoundException(DisplayDataFormatContextManager.toDisplayString((Data) UIText.textDE("Es konnte keine Job-Mappe für die URL '%1' gefunden werden.")
                        .param("%1", Text.valueOf(accessRequest.getUrl()))
                        .build()));
            }

            // check if job is activated
            if (!jobDefinition.isActivated()) {
                throw new JobExecutionException(UITextBlock.textDE("Die Job-Mappe '%1' ist nicht aktiviert.")
                        .param("%1", jobDefinition.getDescription())
                        .build());
            }

            // check if job is active for today
            if (!jobDefinition.getExecutionConfig().isExecutionAllowedForDay(Date.today())) {
                throw new JobExecutionException(UITextBlock.textDE("Die Job-Mappe '%1' ist für den heutigen Tag nicht aktiv.")
                        .param("%1", jobDefinition.getDescription())
                        .build());
            }

            // check if this job has the correct trigger type
            if (jobDefinition.getExecutionConfig().getJobExecutionTrigger() != JobExecutionTrigger.URL_CALL) {
                throw new JobExecutionException(UITextBlock.textDE("Die Job-Mappe '%1' kann nicht per URL-Aufruf gestartet werden.")
                        .param("%1", jobDefinition.getDescription())
                        .build());
            }

            // check if url is correct
            final String urlFromJob = ((UrlExecutionConfig) jobDefinition.getExecutionConfig()).getUrlWithoutHostAndProtocol();
            // An exact, case-sensitive comparison between the request URI and the configured URL
            // without host and protocol.
            if (!accessRequest.getUrl().equals(urlFromJob)) {
                throw new JobExecutionException(UIText.textDE("Die angeforderte URL '%1' ist ungültig.").param("%1", Text.valueOf(accessRequest.getUrl())).build());
            }

            // schedule job
            JobSystemControl.getInstance().scheduleImmediately(jobDefinition);

            // return "success response"
            return createTextResponse("200 OK", DisplayDataFormatContextManager.toDisplayString((Data) UITextBlock.textDE("Die Ausführung der Job-Mappe '%1' wurde gestartet.")
                    .param("%1", jobDefinition.getDescription())
                    .build()));

        } catch (final JobExecutionException e) {
            // Expected rule failures are answered with 500 and their message without logging,
            // while any other exception is also logged as fatal.
            return createTextResponse("500 Internal Server Error", e.getMessage());
        } catch (final Exception e) {
            Logger.fatal(e);
            return createTextResponse("500 Internal Server Error", e.getMessage());
        }
    }

    @Override
    protected HTTPResponse createAuthenticationExceptionResponse(@Nullable final JobAccessRequest request, final LNAuthenticateException e) {
        // The response starts as 401 with the exception text and is then passed to the updater
        // built from the exception, which may change it.
        final HTTPResponse httpResponse = createTextResponse("401 Unauthorized", e.getMessage());
        // what is the correct HTTP response code? We currently send 401
        HTTPErrorResponseSupport.createByJobRequest(e).updateHTTPResponse(httpResponse);
        return httpResponse;
    }

    private HTTPResponse createTextResponse(final String httpCode, final String text) {
        final HTTPResponse httpResponse = new HTTPResponse(httpCode);
        // Every response from this servlet passes through here, so none of them keeps the
        // connection alive.
        httpResponse.setKeepAliveConnection(false);
        httpResponse.setContentTextPlain(text);
        return httpResponse;
    }

    /**
     * Yields null instead of throwing when the path carried no element UUID or when parsing throws
     * IllegalArgumentException or NullPointerException, e.g. for "/not-a-uuid".
     */
    @Nullable
    private UUID getJobUUID(final JobAccessRequest accessRequest) {
        final String elementUUID = accessRequest.getElementUUID();
        try {
            return elementUUID == null ? null : UUID.fromString(elementUUID);
        } catch (final IllegalArgumentException | NullPointerException e) {
            return null;
        }
    }

}
