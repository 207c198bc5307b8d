/*
 * Handles forgotten-login requests against a named database: it checks that the database exists
 * and allows the feature, then acts according to the request type. It can mail the user names
 * registered for an email address, mail a confirmation code, check a returned code and reset the
 * password, or report whether mail sending is activated. Every database read or write is wrapped
 * in a ReadAccess or WriteAccess whose execute() hands its value to setResult, and the database's
 * access executor runs it and returns that value. A password reset only succeeds after a
 * forgot-password request has stored a code and its timestamp on the user. Mails are composed and
 * sent later on the global thread pool.
 */
package com.calnolio.sarah.servlet.web.login;

import com.calnolio.changeevent.database.model.ChangeEventService;
import com.calnolio.changeevent.server.ChangeEventParameter;
import com.calnolio.http_server.HttpRequest;
import com.calnolio.lisa.locale.LanguageAndFormattingContext;
import com.calnolio.lisa.security.PasswordHasher;
import com.calnolio.lisa.web.shared.HTTPExecutionContext;
import com.calnolio.lisa.web.shared.HTTPResponse;
import com.calnolio.lisa.web.shared.LNAuthenticateException;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.server.changeevent.SarahChangeEventKeys;
import com.calnolio.sarah.server.config.server.ServerConfig;
import com.calnolio.sarah.server.modelaccess.DatabaseUtils;
import com.calnolio.sarah.server.modelaccess.IMDBManager;
import com.calnolio.sarah.server.update.DurationPredictionManager;
import com.calnolio.sarah.server.web.connection.JettyServlet;
import com.calnolio.user.database.eventsource.eventlayer.UserMetaDataService;
import com.calnolio.user.database.model.User;
import com.calnolio.user.database.model.UserAuthentication;
import com.calnolio.user.database.model.UserModel;
import com.calnolio.user.database.model.UserUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ln.base_concurrency.ThreadPool;
import ln.base_data.Data;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Bool;
import ln.base_data.other.UITextBlockGlobalBuilder;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;
import ln.base_data.time.period.Time;
import ln.base_data.time.point.DateTime;
import ln.base_data.time.point.UTC;
import ln.base_log.Logger;
import ln.base_util.EqualsAndHashCodeUtil;
import ln.imdb.DatabaseAccessException;
import ln.imdb.DatabaseException;
import ln.imdb.ReadAccess;
import ln.imdb.TimeoutException;
import ln.imdb.WriteAccess;
import ln.imdb.string.WrongCharacterException;
import ln.mail.DefaultMailRecipient;
import ln.mail.MailAccountConfig;
import ln.mail.MailMessage;
import ln.mail.MailMessageService;
import ln.mail.TextMailPart;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The ServletFrontend for getting forgot login data
 */
public class ForgotLoginDataJettyServlet extends JettyServlet<ForgotLoginDataRequest> {

    /**
     * Builds the typed request from the raw HTTP request and maps construction failures to
     * authentication exceptions: bad characters get their own error, and anything else becomes a
     * technical error carrying the original message data.
     */
    @Override
    protected ForgotLoginDataRequest createAccessRequest(@NotNull HttpRequest httpRequest,
                                                         @NotNull HTTPExecutionContext httpExecutionContext) throws LNAuthenticateException {
        // Exceptions other than WrongCharacterException fall through to the generic catch, so the
        // order of the two catch blocks matters.
        try {
            return new ForgotLoginDataRequest(httpRequest);
        } catch (WrongCharacterException ex) {
            throw LNAuthenticateException.createWrongCharacter(ex);
        } catch (Exception ex) {
            throw LNAuthenticateException.createTechnicalError(LNException.getMessageDataFrom(ex));
        }
    }

    /**
     * Runs the checks and dispatches on the request type. The same 200 response comes back whether
     * or not a matching user or address was found, and it is also returned for an unrecognised
     * type.
     */
    @Override
    protected HTTPResponse doExecuteRequest(ForgotLoginDataRequest accessRequest, HTTPExecutionContext httpExecutionContext) {
        try {
            // Only CHECK_EMAIL_ACTIVATION writes content into this response; the other branches
            // send mail as a side effect and return it unchanged.
            final HTTPResponse response = new HTTPResponse("200 OK");

            // Runs before any database lookup, so a blocked server fails here and the catch block
            // turns that into a technical error response.
            DurationPredictionManager.checkServerBlockedAndThrowException();
            // A missing database gives 404, and a database with the feature switched off gives
            // 503; both stop before any type-specific work.
            if (IMDBManager.instance().existsDatabase(accessRequest.getModelKey())) {
                // database must be opened
                DatabaseUtils.loadIMDBForExecution(IMDBManager.instance().getBaseIMDB(accessRequest.getModelKey()));

                // The permission check reads the user model, so it comes only after the database
                // has been loaded for execution.
                if (!isForgotLoginDataAllowed(accessRequest)) {
                    return createDefaultResponse("503 Service Unavailable",
                            UIText.textDE("In der Datenbank '%1' ist die 'Zugangsdaten vergessen'-Funktion deaktiviert!")
                                    .param("%1", Text.safeValueOf(accessRequest.getModelKey().toString()))
                                    .build());
                }
            } else {
                return createDefaultResponse("404 Not Found",
                        UIText.textDE("Die Datenbank '%1' existiert nicht!")
                                .param("%1", Text.safeValueOf(accessRequest.getModelKey().toString()))
                                .build());
            }

            // The type is compared by reference against the enum-like constants, and at most one
            // branch runs.
            if (ForgotLoginDataRequest.REQUEST_TYPES.FORGOT_USERNAME == accessRequest.getType()) {
                sendUserNameReminder(accessRequest);
            } else if (ForgotLoginDataRequest.REQUEST_TYPES.FORGOT_PASSWORD == accessRequest.getType()) {
                sendForgotPasswordMail(accessRequest);
            } else if (ForgotLoginDataRequest.REQUEST_TYPES.VALIDATE_CONFIRMATION_CODE == accessRequest.getType()) {
                resetPasswordWithCode(accessRequest);
            } else if (ForgotLoginDataRequest.REQUEST_TYPES.CHECK_EMAIL_ACTIVATION == accessRequest.getType()) {
                writeMailActivationStatus(response);
            }

            return response;

        } catch (Exception ex) {
            // Any exception thrown by the branches or by the database executor, including
            // timeouts, ends up here as a technical error response.
            return createDefaultErrorResponse(LNAuthenticateException.createTechnicalError(LNException.getMessageDataFrom(ex), ex));
        }
    }

    /**
     * Reads the password-security flag that controls whether login data may be sent by email. The
     * executor's result is cast straight to Boolean.
     */
    private boolean isForgotLoginDataAllowed(final ForgotLoginDataRequest accessRequest) throws DatabaseException, TimeoutException, DatabaseAccessException {
        ReadAccess loginDataAllowedAccess = new ReadAccess("ForgotLoginDataServlet.getForgotLoginDataAllowed") {
            @Override
            public void execute() {
                setResult(ModelRoot.current().getUserModel().getPasswordSecurity().isSendLoginDataAsEMail());
            }
        };

        return (Boolean) IMDBManager.instance().getDatabase(accessRequest.getModelKey()).getBaseIMDB().getDatabaseAccessExecutor().execute(loginDataAllowedAccess);
    }

    /**
     * Sends a single mail to the address given in the request, listing every user with that
     * address. When no user matches, nothing is sent or logged.
     */
    private void sendUserNameReminder(@NotNull final ForgotLoginDataRequest request) throws DatabaseAccessException, DatabaseException, TimeoutException {
        List<String> userNames = findUserNamesByEmail(request);
        if (userNames.size() > 0) {
            // Joins the names with ", " and then cuts the final separator. For example, ["anna",
            // "ben"] becomes "anna, ben, " and is trimmed to "anna, ben"; the size check above
            // keeps the length from going negative.
            StringBuilder userNamesString = new StringBuilder();
            userNames.forEach(x -> userNamesString.append(x).append(", "));
            userNamesString.setLength(userNamesString.length() - 2);
            UITextBlock mailText = UITextBlock.textDE("Guten Tag,\n\nfür die angegebene E-Mail-Adresse wurden auf dem Server '%1' für die Datenbank '%2' folgende Benutzer gefunden:\n\n%3")
                    .param("%1", Text.valueOf(ServerConfig.getInstance().getServerName()))
                    .param("%2", request.getModelKey().getName())
                    .param("%3", Text.valueOf(userNamesString.toString()))
                    .build();

            sendLoginDataMail(UIText.DE("CalnoLio - Benutzername vergessen"), mailText, request.getEmail(), request);
            // The log line records the requested address together with the client's user name and
            // IP.
            Logger.info(TextBlock.safeValueOf(String.format("Forgot user name request for e-mail: '%s' by '%s' ('%s').", request.getEmail(), request.getClientInfo().getUsername(), request.getClientInfo().getIp())));
        }
    }

    /**
     * Walks every user in the model and collects the names whose contact email equals the
     * requested one. It returns an empty list when none match.
     */
    @NotNull
    private List<String> findUserNamesByEmail(@NotNull final ForgotLoginDataRequest request) throws DatabaseAccessException, DatabaseException, TimeoutException {
        ReadAccess userNamesAccess = new ReadAccess("ForgotLoginDataServlet.getUserNamesForEMail") { // find user for given email
            @Override
            public void execute() {
                final List<String> userNames = new ArrayList<>();
                UserModel userModel = ModelRoot.current().getUserModel();
                userModel.getUserIterator().forEachRemaining(user -> {
                    // The comparison goes through EqualsAndHashCodeUtil rather than calling equals
                    // on the stored address, which may be null.
                    if (EqualsAndHashCodeUtil.equals(user.getContactDetailsDelegate().getEMail(), request.getEmail())) {
                        userNames.add(user.getName().stringValue());
                    }
                });
                setResult(userNames);
            }
        };

        return (List<String>) IMDBManager.instance().getDatabase(request.getModelKey()).getBaseIMDB().getDatabaseAccessExecutor().execute(userNamesAccess);
    }

    /**
     * Mails a freshly generated confirmation code to the user's stored address.
     * External-authentication users get a notice instead, and no code is generated for them.
     * Unknown users and users without an address get no mail.
     */
    private void sendForgotPasswordMail(@NotNull final ForgotLoginDataRequest request) throws DatabaseAccessException, DatabaseException, TimeoutException {
        final ForgotLoginDataInfo forgotLoginDataInfo = findForgotPasswordUser(request);
        if (forgotLoginDataInfo != null && !forgotLoginDataInfo.getEmail().isEmpty()) { // user with mail address found
            UITextBlock mailText;
            // The external-auth flag is carried as the string form of a Bool, so it is compared
            // with Bool.TRUE.toString() rather than as a boolean.
            if (Bool.TRUE.toString().equals(forgotLoginDataInfo.getExternalAuthentication())) { // user uses external authentication, no password reset possible
                mailText = createExternalAuthBlock(request);
            } else {
                // Calling generateConfirmationCode here stores a new code and timestamp on the
                // user; a later VALIDATE_CONFIRMATION_CODE request is checked against these.
                mailText = UITextBlock.textDE("Guten Tag,\n\nIhr Bestätigungscode lautet:\n%1\n\nBitte tragen Sie den Bestätigungscode im Dialog 'Kennwort vergessen' ein und klicken Sie anschließend auf 'Kennwort zurücksetzen', um Ihr Kennwort zurückzusetzen.")
                        .param("%1", Text.safeValueOf(generateConfirmationCode(request)))
                        .build();

            }
            sendLoginDataMail(UIText.DE("CalnoLio - Kennwort vergessen"), mailText, forgotLoginDataInfo.getEmail(), request);
            Logger.info(UIText.textGlobal("Forgot password request for user name: '%1' by '%2' ('%3').")
                    .param("%1", Name.safeValueOf(request.getUserName()))
                    .param("%2", Name.safeValueOf(request.getClientInfo().getUsername()))
                    .param("%3", Text.safeValueOf(request.getClientInfo().getIp()))
                    .build());
        }
    }

    /**
     * Looks the user up by the requested user name and copies the mail address, external-auth
     * flag, stored code, the time the code was set and the configured validity in minutes. When no
     * user has that name it sets no result, and callers treat null as no match.
     */
    @Nullable
    private ForgotLoginDataInfo findForgotPasswordUser(@NotNull final ForgotLoginDataRequest request) throws DatabaseException, TimeoutException, DatabaseAccessException {
        ReadAccess forgotPasswordUserAccess = new ReadAccess("ForgotLoginDataServlet.getUserForForgotPassword") {
            @Override
            public void execute() {
                UserModel userModel = ModelRoot.current().getUserModel();
                User user = userModel.getUser(request.getUserName());

                if (user != null) { // user found
                    // The validity duration is read from the password-security configuration in
                    // the same access, so the snapshot matches the state at lookup time.
                    int confirmationCodeValidDuration = userModel.getPasswordSecurity().createAsConfiguration().getForgotLoginDataConfirmationCodeValidDuration();
                    setResult(new ForgotLoginDataInfo(user.getContactDetailsDelegate().getEMail(),
                            Bool.valueOf(user.getAuthenticationDelegate().isExternalAuthenticationUser()).toString(),
                            user.getConfirmationCode(),
                            user.getConfirmationCodeLastSetTime(),
                            confirmationCodeValidDuration));
                }
            }
        };
        return (ForgotLoginDataInfo) IMDBManager.instance().getDatabase(request.getModelKey()).getBaseIMDB().getDatabaseAccessExecutor().execute(forgotPasswordUserAccess);
    }

    /**
     * Resets the password only if all of these hold: the user exists, has an address and a stored
     * code, the request's code equals it, and the code is still within its validity window. If any
     * check fails, nothing happens and no mail is sent.
     */
    private void resetPasswordWithCode(@NotNull final ForgotLoginDataRequest request) throws DatabaseAccessException, DatabaseException, TimeoutException {
        final ForgotLoginDataInfo forgotLoginDataInfo = findForgotPasswordUser(request);
        if (forgotLoginDataInfo != null && !forgotLoginDataInfo.getEmail().isEmpty()) { // user with mail address found
            if (forgotLoginDataInfo.getConfirmationCode() != null) {
                // The stored code is the receiver of equals, so a missing code in the request
                // simply fails the comparison.
                if (forgotLoginDataInfo.getConfirmationCode().equals(request.getConfirmationCode())) {
                    if  (isConfirmationCodeValid(forgotLoginDataInfo)) {
                        UITextBlock mailText;
                        // External-auth users never get a reset; even a correct code only produces
                        // the notice mail.
                        if (Bool.TRUE.toString().equals(forgotLoginDataInfo.getExternalAuthentication())) {
                            // user uses external authentication, no password reset possible
                            mailText = createExternalAuthBlock(request);
                            sendLoginDataMail(UIText.DE("CalnoLio - Kennwort vergessen"), mailText, forgotLoginDataInfo.getEmail(), request);
                        } else { // reset password and send the new one
                            // resetUserPassword runs while the mail text is being built, so the
                            // password is changed before the mail is queued; if the write throws,
                            // no mail is sent.
                            mailText = UITextBlock.textDE("Guten Tag,\n\ndas Kennwort für den Benutzer '%1' für die Datenbank '%2' auf dem Server '%3' wurde zurückgesetzt. Ihr neues Kennwort lautet: %4\n\nBitte ändern Sie Ihr Kennwort bei der nächsten Anmeldung!")
                                    .param("%1", Name.safeValueOf(request.getUserName()))
                                    .param("%2", request.getModelKey().getName())
                                    .param("%3", Text.valueOf(ServerConfig.getInstance().getServerName()))
                                    .param("%4", Text.valueOf(resetUserPassword(request)))
                                    .build();

                            sendLoginDataMail(UIText.DE("CalnoLio - Kennwort vergessen"), mailText, forgotLoginDataInfo.getEmail(), request);
                        }
                    }
                }
            }
        }
    }

    /**
     * The code is valid up to and including lastSetTime + minutes × 60,000 ms. For example, a code
     * set at 1,000,000 ms with 15 minutes is accepted until 1,900,000 ms. The cast to long comes
     * before the multiplication so a large minute count cannot overflow int.
     */
    private boolean isConfirmationCodeValid(ForgotLoginDataInfo forgotLoginDataInfo) {
        return System.currentTimeMillis() <= forgotLoginDataInfo.getConfirmationCodeLastSetTime() + ((long) forgotLoginDataInfo.getConfirmationCodeValidDuration() * 60 * 1000);
    }

    /**
     * Builds the mail text for users whose login is handled externally; it names the user and
     * refers them to an administrator.
     */
    @NotNull
    private UITextBlock createExternalAuthBlock(@NotNull final ForgotLoginDataRequest request) {
        return  UITextBlock.textDE("Guten Tag,\n\nfür den Benutzer '%1' ist die externe Authentifizierung aktiviert. Bitte kontaktieren Sie Ihren Administrator, wenn Sie Probleme mit der Anmeldung haben!")
                .param("%1", Name.safeValueOf(request.getUserName()))
                .build();
    }

    /**
     * Sets a random password that fits the password-security configuration, stores only its hash,
     * and returns the plain password so it can be mailed.
     */
    @NotNull
    private String resetUserPassword(@NotNull final ForgotLoginDataRequest request) throws DatabaseException, TimeoutException, DatabaseAccessException {
        WriteAccess resetPasswordAccess = new WriteAccess("ForgotLoginDataServlet.setRandomUserPassword") {
            @Override
            public void execute() throws Exception {
                // generate new password
                UserModel model = ModelRoot.current().getUserModel();
                // The generated password follows the same security configuration that other code
                // uses to validate passwords.
                String password = UserUtil.generateRandomPassword(model.getPasswordSecurity().createAsConfiguration());

                // set password
                User user = model.getUser(request.getUserName());
                // The user was found by the earlier lookup; the assert only checks this when
                // assertions are enabled.
                assert user != null;
                UserAuthentication authentication = user.getAuthenticationDelegate();
                // The hash reuses the user's existing salt, so only the password hash changes.
                authentication.setPassword(null, PasswordHasher.hashPassword(password, authentication.getSalt()), false);

                // Limits how long the mailed password can be used: it becomes invalid after the
                // configured number of hours from now.
                UserMetaDataService.get().setPasswordInvalidAfter(user.getObjectID(),
                        UTC.now().add(Time.valueOf(model.getPasswordSecurity().getAcceptLoginDataInHours(), 0, 0))); //valid for x hours

                // record the user change
                ChangeEventService.get().create(user, SarahChangeEventKeys.ActionID.CHANGE_PASSWORD, new ChangeEventParameter[0]);
                // Marking the password as expired makes the user pick a new one after signing in
                // with the mailed password.
                authentication.setPasswordExpiredInternally(true);

                setResult(password);
            }
        };
        return (String) IMDBManager.instance().getDatabase(request.getModelKey()).getBaseIMDB().getDatabaseAccessExecutor().execute(resetPasswordAccess);
    }

    /**
     * Asks the user object to create and store a new confirmation code and returns that code for
     * the mail. Each call replaces the previous code and resets its timestamp.
     */
    @NotNull
    private String generateConfirmationCode(@NotNull final ForgotLoginDataRequest request) throws DatabaseException, TimeoutException, DatabaseAccessException {
        ReadAccess access = ReadAccess.createReadAccess("ForgotLoginDataServlet.setNewRandomConfirmationCode", () -> {
                    UserModel model = ModelRoot.current().getUserModel();
                    User user = model.getUser(request.getUserName());
                    assert user != null;

                    return user.generateAndSetConfirmationCode();
                });
        return (String) IMDBManager.instance().getDatabase(request.getModelKey()).getBaseIMDB().getDatabaseAccessExecutor().execute(access);
    }

    /**
     * Sends the mail later on the global thread pool, so callers return before the mail is sent
     * and cannot see whether it succeeded. The request is captured and read again inside the task.
     */
    private void sendLoginDataMail(@NotNull final Data mailSubject,
                                   @NotNull final Data mailContent,
                                   @Nullable final String userEMail,
                                   @NotNull final ForgotLoginDataRequest request) {
        ThreadPool.getInstance().schedule(() -> {
            // we need to set a locale formatting context because the mail will be sent in the global ThreadPool which does not contain the user's UI settings
            LanguageAndFormattingContext formattingContext = new LanguageAndFormattingContext(request.getUITranslationService().getUILanguageTag(),
                    request.getUINumberFormat(),
                    request.getUINegativeNumberFormat(),
                    request.getUIDateFormat());
            // Formatting runs inside the requesting client's language, number and date settings,
            // so the subject, body and timestamp render in the client's locale.
            formattingContext.runInLocaleContext(() -> {
                // Activation is checked when the task runs, not when it is scheduled; if mail is
                // deactivated by then, the message is silently dropped.
                if (ServerConfig.getInstance().getMailAccountConfig().isActivated()) {
                    MailAccountConfig accountConfig = ServerConfig.getInstance().getMailAccountConfig();
                    MailMessage message = new MailMessage(DisplayDataFormatContextManager.toDisplayString(mailSubject));
                    // The recipient is the address the caller passed: the requested address for
                    // user-name reminders, or the stored user address otherwise.
                    message.addRecipient(new DefaultMailRecipient(userEMail));
                    DateTime now = DateTime.now();
                    UITextBlockGlobalBuilder builder = UITextBlockGlobalBuilder.create();
                    builder.append(mailContent).appendLines(2);
                    // Appends a footer naming the requesting client and IP with the current date
                    // and time, so the recipient can tell who triggered the mail.
                    builder.append(UIText.textDE("Die Information wurde vom Benutzer '%1', '%2' am %3 um %4 Uhr angefordert. " +
                                    "Sollten Sie nicht der Benutzer '%5' sein, können Sie diese E-Mail ignorieren.")
                            .param("%1", Name.safeValueOf(request.getClientInfo().getUsername()))
                            .param("%2", Text.safeValueOf(request.getClientInfo().getIp()))
                            .param("%3", now.getDate())
                            .param("%4", now.getTimeOfDay())
                            .param("%5", Name.safeValueOf(request.getClientInfo().getUsername()))
                            .build());
                    builder.appendLine();
                    message.addMailPart(new TextMailPart(builder.toString()));
                    try {
                        // Send failures are only logged as fatal; they never reach the HTTP
                        // response, which has already been returned.
                        MailMessageService.sendMailThrowIOException(message, accountConfig);
                    } catch (IOException ex) {
                        Logger.fatal(LNException.getMessageDataFrom(ex));
                    }
                }
            });
        });
    }

    /**
     * Writes the encoded Bool of the mail activation flag as the plain-text body, so the client
     * can tell whether forgot-login mails can be sent at all.
     */
    private void writeMailActivationStatus(@NotNull final HTTPResponse response) {
        response.setContentTextPlain(Bool.valueOf(ServerConfig.getInstance().getMailAccountConfig().isActivated()).encode());
    }

    /**
     * Immutable snapshot of the user data taken inside a read access, so the checks afterwards
     * work without holding database access.
     */
    private static class ForgotLoginDataInfo {
        private final String email;
        /**
         * Holds the string form of a Bool rather than a boolean; compare it with
         * Bool.TRUE.toString().
         */
        private final String externalAuthentication;
        /**
         * Null when the user has no stored code, which makes resetPasswordWithCode stop without a
         * reset.
         */
        private final String confirmationCode;
        /**
         * Milliseconds on the same clock as System.currentTimeMillis, as isConfirmationCodeValid
         * assumes.
         */
        private final long confirmationCodeLastSetTime;
        /**
         * Validity in minutes, converted to milliseconds only in isConfirmationCodeValid.
         */
        private final int confirmationCodeValidDuration;

        ForgotLoginDataInfo(@NotNull final String email, @NotNull final String externalAuthentication, @Nullable final String confirmationCode,
                            final long confirmationCodeLastSetTime, final int confirmationCodeValidDuration) {
            this.email = email;
            this.externalAuthentication = externalAuthentication;
            this.confirmationCode = confirmationCode;
            this.confirmationCodeLastSetTime = confirmationCodeLastSetTime;
            this.confirmationCodeValidDuration = confirmationCodeValidDuration;
        }

        @NotNull
        public String getEmail() {
            return email;
        }

        @NotNull
        String getExternalAuthentication() {
            return externalAuthentication;
        }

        @Nullable String getConfirmationCode() {
            return confirmationCode;
        }

        long getConfirmationCodeLastSetTime() {
            return confirmationCodeLastSetTime;
        }

        int getConfirmationCodeValidDuration() {
            return confirmationCodeValidDuration;
        }
    }
}
