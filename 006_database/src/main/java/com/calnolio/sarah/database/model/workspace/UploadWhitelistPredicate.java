package com.calnolio.sarah.database.model.workspace;

import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.server.file.io.FileExtensionListPredicate;
import com.calnolio.sarah.server.modelaccess.SarahReadAccess;
import com.calnolio.sarah.server.session.DatabaseUserSession;
import com.calnolio.sarah.server.session.Session;
import com.calnolio.sarah.server.session.SessionManager;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Supplier;

import ln.base_data.text.Text;
import ln.base_log.Logger;
import ln.imdb.DatabaseAccess;
import ln.imdb.DatabaseAccessException;
import ln.imdb.DatabaseException;
import ln.imdb.TimeoutException;

import org.jetbrains.annotations.NotNull;

/**
 * A Predicate<String> to check file extensions against the upload whitelist managed by the workspace manager.<br>
 * The list of allowed uploads is the {@link #loadUploadWhitelist() upload whitelist}.
 */
public class UploadWhitelistPredicate extends FileExtensionListPredicate {

    @Override
    public boolean test(@NotNull String fileExtension) {
        List<String> validExtensions = loadUploadWhitelist();
        return isFileMatchingExtension(validExtensions, fileExtension);
    }

    /**
     * Loads the whitelist, within a read access of the current session if no database access is in progress
     *
     * @return the upload whitelist
     */
    private List<String> loadUploadWhitelist() {
        // The same supplier is used either directly or wrapped in a read access.
        Supplier<List<String>> uploadWhiteListSupplier = () -> ModelRoot.current().getWorkspaceManager().getUploadWhitelist();

        // If a database access is already running, the whitelist is read directly instead of
        // opening another read access.
        if (DatabaseAccess.isInProgress()) {
            return uploadWhiteListSupplier.get();
        }

        Session session = SessionManager.currentSession();
        // Assumes a database user session. With assertions disabled, any other session type fails
        // at the cast below.
        assert session instanceof DatabaseUserSession;
        DatabaseUserSession userSession = (DatabaseUserSession) session;

        // The read runs as the session user's anonymous user.
        SarahReadAccess readAccess = SarahReadAccess.createSarahReadAccess(userSession.getSessionUser().getAnonymousUser(),
                "readDataForUploadAccessHandler", (Callable<Object>) uploadWhiteListSupplier::get);

        try {
            //noinspection unchecked
            return (List<String>) userSession.execute(readAccess);
        } catch (DatabaseAccessException | TimeoutException | DatabaseException e) {
            // log the problem and fall back to an empty whitelist
            Logger.fatal(Text.valueOf("Couldn't load upload whitelist"), e);
            // If loading fails, extensions are checked against an empty list.
            return List.of();
        }
    }
}
