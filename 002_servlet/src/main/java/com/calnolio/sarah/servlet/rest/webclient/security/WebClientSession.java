/*
 * Manages one web client's server-side session. The Builder first destroys any earlier web client
 * sessions of the same user under the same model key, then creates, initialises and registers the
 * new session with SessionManager. Each request runs through withSarahReadAccess, which attaches
 * the session's formatting provider, security manager, model locale key and thread registration,
 * runs the callable in a read access and turns its result into a JSON response. Session properties
 * are stored by key and are notified during destroy, inside the write access that also saves the
 * model locale back onto the user. checkBasicPermissions caches, per permission supplier and UI
 * language, whether a 403 error must be raised.
 */
package com.calnolio.sarah.servlet.rest.webclient.security;

import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.lisa.locale.LanguageAndFormattingContext;
import com.calnolio.lisa.locale.ModelLocaleManager;
import com.calnolio.lisa.locale.UIDateFormat;
import com.calnolio.lisa.locale.UILanguageTag;
import com.calnolio.lisa.locale.UILocale;
import com.calnolio.lisa.locale.uilangueandformatting.LanguageAndFormattingProvider;
import com.calnolio.lisa.locale.uilangueandformatting.UILanguageAndFormattingProvider;
import com.calnolio.lisa.web.shared.LNAuthenticateException;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.server.modelaccess.SarahReadAccess;
import com.calnolio.sarah.server.modelaccess.SarahWriteAccess;
import com.calnolio.sarah.server.session.DatabaseUserSession;
import com.calnolio.sarah.server.session.SessionManager;
import com.calnolio.sarah.server.web.webservice.security.CsrfTokenUtils;
import com.calnolio.sarah.servlet.rest.errorhandling.GenericExceptionMapper;
import com.calnolio.user.database.model.User;
import com.calnolio.user.shared.misc.SessionUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;
import ln.base_locale.UINegativeNumberFormat;
import ln.base_locale.UINumberFormat;
import ln.base_log.Logger;
import ln.imdb.DatabaseAccess;
import ln.imdb.DatabaseAccessException;
import ln.imdb.DatabaseException;
import ln.imdb.TimeoutException;
import ln.imdb.WriteAccess;
import ln.imdb.string.ModelKey;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WebClientSession extends DatabaseUserSession {
    /**
     * Keyed by each property's getPropertyKey(), so storing a second property with the same key
     * replaces the first.
     */
    private final Map<String, WebClientSessionProperty> sessionProperties = new HashMap<String, WebClientSessionProperty>();
    @NotNull
    private LanguageAndFormattingProvider languageAndFormattingProvider;
    @NotNull
    private final String csrfToken;
    /**
     * Null until the builder supplies a value or setModelLocaleId is called; getModelLocaleId
     * substitutes a fixed string for null, while withSarahReadAccess and destroy use the raw
     * value.
     */
    @Nullable
    private String modelLocaleId;
    @NotNull
    private final String url;

    /**
     * Caches the result of the basic permission check per permission supplier and language.
     */
    @NotNull
    private final Map<PermissionCacheKey, Data<?>> permissionCache = new HashMap<>();

    @NotNull
    static Builder builder(@NotNull final ModelKey modelKey, @NotNull final SessionUser sessionUser, @NotNull final UILocale locale, @Nullable final String modelLocaleIdValue, @NotNull final String sessionName, @NotNull final String url) {
        return new Builder(sessionUser, modelLocaleIdValue, modelKey, locale, sessionName, url);
    }

    static class Builder {
        private final SessionUser sessionUser;
        private final String modelLocaleIdValue;
        private final ModelKey modelKey;
        private final UILocale locale;
        private final String sessionName;
        private final String url;

        private Builder(@NotNull final SessionUser sessionUser, @Nullable final String modelLocaleIdValue, @NotNull final ModelKey modelKey, @NotNull final UILocale locale, @NotNull final String sessionName, @NotNull final String url) {
            this.sessionUser = sessionUser;
            this.modelLocaleIdValue = modelLocaleIdValue;
            this.modelKey = modelKey;
            this.locale = locale;
            // The session name must be non-empty, but this is only enforced when assertions are
            // enabled.
            assert !sessionName.isEmpty();
            this.sessionName = sessionName;
            this.url = url;
        }

        /**
         * Order matters: the user's older sessions are destroyed first, postConstruction runs on
         * the fully built object, and only then is the session handed to SessionManager.
         */
        public WebClientSession createSession() throws DatabaseException, LNAuthenticateException {
            destroyExistingSessions();
            final WebClientSession session = new WebClientSession(this);
            session.postConstruction();
            SessionManager.instance().addDatabaseUserSession(session);
            return session;
        }

        private void destroyExistingSessions() {
            // Only sessions under this model key are considered, and of those only
            // WebClientSession instances whose user object ID matches the new session user's.
            final Iterator<DatabaseUserSession> allDatabaseUserSessions = SessionManager.instance().getAllDatabaseUserSessions(modelKey);
            final List<WebClientSession> impactedSessions = new ArrayList<>();
            while (allDatabaseUserSessions.hasNext()) {
                final DatabaseUserSession session = allDatabaseUserSessions.next();
                if (session instanceof WebClientSession && ((WebClientSession) session).getSessionUser().getObjectID() == sessionUser.getObjectID()) {
                    impactedSessions.add((WebClientSession) session);
                }
            }

            // Matches are collected first and destroyed only after the iteration has finished, so
            // the manager's iterator is not walked while sessions are being torn down.
            impactedSessions.forEach(DatabaseUserSession::destroy);
        }
    }

    private WebClientSession(@NotNull final Builder builder) throws DatabaseException, LNAuthenticateException {
        // The security manager comes from the session user; withSarahReadAccess attaches it to
        // each request thread.
        super(builder.modelKey, builder.sessionUser, builder.sessionName, builder.sessionUser.createSecurityManager());

        // The UI language comes from the request locale, while the date, number and
        // negative-number formats come from the keys stored on the user.
        languageAndFormattingProvider = new UILanguageAndFormattingProvider(
                builder.locale.getUILanguageTag(),
                UIDateFormat.valueOf(builder.sessionUser.getUIDateFormatKey()),
                UINumberFormat.valueOf(builder.sessionUser.getUiNumberFormatKey()),
                UINegativeNumberFormat.valueOf(builder.sessionUser.getUiNegativeNumberFormatKey())
        );
        modelLocaleId = builder.modelLocaleIdValue;

        // A random token is generated once per session and kept for its whole lifetime.
        csrfToken = CsrfTokenUtils.createRandomCsrfToken();
        url = builder.url;
    }

    @NotNull
    String getCsrfToken() {
        return csrfToken;
    }

    boolean isHttps() {
        return url.startsWith("https://");
    }

    /**
     * Runs callable in a read access for the session user's anonymous user. A returned Response is
     * passed through unchanged, and any other value, including null, becomes a 200 JSON response
     * with that entity. Database, access and timeout failures are logged, GenericExceptionMapper
     * is given the chance to throw a contained WebApplicationException, and otherwise a bare 500
     * is returned.
     */
    @NotNull
    public <T> Response withSarahReadAccess(@NotNull final Callable<T> callable) {
        try {
            //attach session state to the current thread
            LanguageAndFormattingContext.applyToCurrentThread(languageAndFormattingProvider);
            com.calnolio.permission.SecurityManager.attachSecurityManager(getSecurityManager());
            ModelLocaleManager.setThreadModelLocaleKey(modelLocaleId);
            // This ties the current thread to this session in SessionManager; the finally block
            // undoes it even when execute throws.
            SessionManager.instance().registerCurrentThread(this);

            //do actual work
            final Object result = execute(SarahReadAccess.createSarahReadAccess(getSessionUser().getAnonymousUser(), "WebClientRequest." + getCallerMethodName(), callable));

            if (result instanceof Response) {
                return (Response)result;
            } else {
                return Response.ok().entity(result).type(MediaType.APPLICATION_JSON_TYPE).build();
            }
        } catch (DatabaseException | DatabaseAccessException | TimeoutException e) {
            Logger.fatal(e);
            GenericExceptionMapper.throwContainedWebApplicationExceptionIfPresent(e);
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
        } finally {
            //clean up state
            SessionManager.instance().deregisterCurrentThread(this);
            com.calnolio.permission.SecurityManager.detachSecurityManager();
        }
    }

    /**
     * Names the access after the first stack frame whose class name does not contain this class's
     * name, which skips this class and its nested classes. For example, a resource method
     * listItems yields the access name 'WebClientRequest.listItems'. If no such frame exists, the
     * name part is an empty string.
     */
    private String getCallerMethodName() {
        final String thisClass = getClass().getName();
        return StackWalker.getInstance().walk(stackFrames -> {
            return stackFrames
                    .filter(stackFrame -> !stackFrame.getClassName().contains(thisClass))
                    .findFirst()
                    .map(StackWalker.StackFrame::getMethodName)
                    .orElse("");
        });
    }

    public <T extends WebClientSessionProperty> void putSessionProperty(@NotNull final T webClientSessionProperty) {
        sessionProperties.put(webClientSessionProperty.getPropertyKey(), webClientSessionProperty);
    }

    /**
     * The cast is unchecked, so asking for the wrong type fails with ClassCastException only where
     * the caller uses the result. An unknown key returns null.
     */
    @Nullable
    public <T extends WebClientSessionProperty> T getSessionProperty(@NotNull String propertyKey) {
        //noinspection unchecked
        return (T) sessionProperties.get(propertyKey);
    }

    /**
     * Saving the model locale and notifying the properties happen inside one write access. Each
     * step catches RuntimeException and only logs it, so one failing property does not stop the
     * others. super.destroy runs afterwards, outside that access, and its failures are also only
     * logged.
     */
    @Override
    public void destroy() {
        executeInWriteAccess(() -> {
            try {
                final User user = (User) IdentifiableManager.current().getIdentifiableThrowRuntimeException(getSessionUser().getObjectID());
                final ModelRoot modelRoot = ModelRoot.current();
                // Writes the session's current model locale id back onto the persistent user; a
                // null id is passed to getAttribute unchanged.
                user.setModelLocale(modelRoot.getAttributeModel().getAttribute(modelLocaleId));

            } catch (final RuntimeException e) {
                Logger.warning(Text.valueOf("Could not save user settings."), e);
            }

            sessionProperties.values().forEach(sessionProperty -> {
                try {
                    sessionProperty.sessionDestroyed(this);
                } catch (final RuntimeException e) {
                    Logger.warning(Text.valueOf("sessionDestroyed() failed"), e);
                }
            });
        });

        try {
            super.destroy();
        } catch (RuntimeException e) {
            Logger.warning(Text.valueOf("sessionDestroyed() failed"), e);
        }
    }

    @NotNull
    public String getModelLocaleId() {
        // Callers receive a fixed placeholder key instead of null.
        if (modelLocaleId == null) {
            return "____ global_key___";
        } else {
            return modelLocaleId;
        }
    }

    public void setModelLocaleId(@NotNull final String modelLocaleId) {
        this.modelLocaleId = modelLocaleId;
        // Also updates the current thread, so the rest of the running request already uses the new
        // locale.
        ModelLocaleManager.setThreadModelLocaleKey(this.modelLocaleId);
    }

    @NotNull
    public LanguageAndFormattingProvider getLanguageAndFormattingProvider() {
        return languageAndFormattingProvider;
    }

    public void setLanguageAndFormattingProvider(@NotNull final LanguageAndFormattingProvider languageAndFormattingProvider) {
        this.languageAndFormattingProvider = languageAndFormattingProvider;
    }

    /**
     * Check if the user has the basic permissions to access the given object.
     *
     * @param objectToBeAccessed The entity to check the permissions on.
     * @throws WebApplicationException to interrupt the request if the user does not have the respective permissions.
     */
    public void checkBasicPermissions(final Data<?> objectToBeAccessed, Supplier<List<Data<?>>> basicPermissions) throws WebApplicationException {
        // NIL means nothing is missing. It stays the result when the supplier returns an empty
        // list, so that key is cached as passing and no exception is thrown.
        Data<?> dataWithoutPermission = UIText.NIL;

        // A cache hit needs an equal supplier, which for a lambda or method reference means the
        // same instance, and the very same language tag object, because PermissionCacheKey
        // compares tags with ==. The supplier is called only on a miss.
        final PermissionCacheKey cacheKey = new PermissionCacheKey(basicPermissions, languageAndFormattingProvider.getUILanguageTag());
        if (!permissionCache.containsKey(cacheKey)) {
            final List<Data<?>> requiredPermissions = basicPermissions.get();
            if (!requiredPermissions.isEmpty()) {
                // Each permission is rendered to its display string and joined one per line; for
                // example, permissions A and B become 'A\nB' in the %2 slot.
                final TextBlock tb = TextBlock.valueOf((CharSequence) requiredPermissions.stream()
                                        .map(DisplayDataFormatContextManager::toDisplayString)
                                        .collect(Collectors.joining("\n")));
                if (requiredPermissions.size() == 2) {
                    dataWithoutPermission = UITextBlock.textDE("Der Arbeitsbereich '%1' kann nicht angezeigt werden, da Ihnen die folgende Berechtigung fehlt:\n%2")
                            .param("%1", objectToBeAccessed)
                            .param("%2", tb)
                            .build();
                } else {
                    dataWithoutPermission = UITextBlock.textDE("Der Arbeitsbereich '%1' kann nicht angezeigt werden, da Ihnen die folgenden Berechtigungen fehlen:\n%2")
                            .param("%1", objectToBeAccessed)
                            .param("%2", tb)
                            .build();
                }
            }
            // Both outcomes are cached, so a later call with the same key skips the supplier and
            // reuses the stored result, passing or failing.
            permissionCache.put(cacheKey, dataWithoutPermission);
        } else {
            dataWithoutPermission = permissionCache.get(cacheKey);
        }

        if (!dataWithoutPermission.equals(UIText.NIL)) {
            throw new WebApplicationException("Missing permissions", createPermissionDeniedResponse(dataWithoutPermission));
        }
    }

    /**
     * Runs executable directly when a write access is already running, and opens a new unblocked
     * write access when no access exists at all. When some other access is current, it only logs
     * that the settings cannot be stored and does not run executable. Any exception is logged and
     * rethrown wrapped in IllegalStateException.
     */
    private void executeInWriteAccess(@NotNull final DatabaseAccess.Executable executable) {
        final SessionUser sessionUser = getSessionUser();
        try {
            if (WriteAccess.isInProgressAndRunning()) {
                executable.execute();
            } else if (DatabaseAccess.getNullableCurrent() == null) {
                execute(SarahWriteAccess.createSarahWriteAccess(sessionUser.getAnonymousUser(), "Store WebClientSettings", executable).enableUnblockedAccess());
            } else {
                Logger.fatal(Text.valueOf("Can't create WriteAccess to store WebClientSettings. Current access is: " + DatabaseAccess.current().getName()));
            }
        } catch (final Exception e) {
            Logger.fatal(e);
            throw new IllegalStateException(e);
        }
    }

    /**
     * Builds a 403 JSON ErrorState with the MISSING_PERMISSIONS code, the details rendered as
     * display text, and a lockTime of 0.
     */
    private static Response createPermissionDeniedResponse(@NotNull final Data<?> details) {
        final ErrorState errorState = new ErrorState();
        errorState.code = ErrorCode.MISSING_PERMISSIONS;
        errorState.message = DisplayDataFormatContextManager.toDisplayString(details);
        errorState.lockTime = 0;
        return Response.status(Response.Status.FORBIDDEN).entity(errorState).type(MediaType.APPLICATION_JSON_TYPE).build();
    }

    /**
     * Combines the permission supplier and UI language so the same check is cached separately for
     * each language; hashCode mirrors equals and treats a null tag as 0.
     */
    private static final class PermissionCacheKey {
        @NotNull
        private final Supplier<List<Data<?>>> dataSupplier;
        @Nullable
        private final UILanguageTag languageTag;

        private PermissionCacheKey(@NotNull final Supplier<List<Data<?>>> dataSupplier, @Nullable final UILanguageTag languageTag) {
            this.dataSupplier = dataSupplier;
            this.languageTag = languageTag;
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            final PermissionCacheKey that = (PermissionCacheKey) o;

            if (!dataSupplier.equals(that.dataSupplier)) return false;
            return languageTag == that.languageTag;
        }

        @Override
        public int hashCode() {
            int result = dataSupplier.hashCode();
            result = 31 * result + (languageTag != null ? languageTag.hashCode() : 0);
            return result;
        }
    }
}
