/*
 * Holds per-request state for a resource request against one IMDB module. This state is the module
 * information, the module's IMDB looked up at construction, a ModuleDatabaseAccess bound to that
 * IMDB, the user identifiers, an optional session ID, and the lock key taken from the request
 * header. It also derives the repository key under which per-module data is cached; the handler's
 * database listener uses the same derivation to evict that data.
 */
package com.calnolio.sarah.servlet.web.res;

import com.calnolio.sarah.server.modelaccess.IMDBManager;

import ln.base_data.num.Int32;
import ln.imdb.DatabaseException;
import ln.imdb.ModuleIMDB;
import ln.imdb.ModuleIMDBInformation;
import ln.imdb.string.ModelKey;

import calnolio.api.rest.ResourceRoot;

import org.jetbrains.annotations.Nullable;

class ModuleExecutionContext implements RequestContext2 {

    private final ModuleIMDBInformation moduleInformation;
    private final ModuleIMDB imdb;
    private final ModuleDatabaseAccess sarahDatabaseAccessHandler;
    private final String userName;
    private final String anonymousUserId;
    private final String sessionID;
    private final String headerLockKey;

    /**
     * The key is the model key's string form immediately followed by the decimal module ID, with
     * no separator. For example, model key "abc" and module 12 give "abc12". Cache eviction relies
     * on createRepositoryKey producing the same string.
     */
    static RepositoryKey repositoryKeyFor(ModelKey modelKey, Int32 moduleID) {
        return new RepositoryKey(modelKey + Integer.toString(moduleID.intValue()));
    }

    ModuleExecutionContext(ModelKey modelKey,
                           ModuleIMDBInformation moduleInformation,
                           String userName,
                           String anonymousUserId,
                           String sessionID,
                           String headerLockKey) throws DatabaseException {

        this.moduleInformation = moduleInformation;
        this.userName = userName;
        this.anonymousUserId = anonymousUserId;
        this.sessionID = sessionID;
        // The IMDB lookup can throw DatabaseException, which aborts construction.
        // moduleInformation must be assigned first because its module ID is used here.
        this.imdb = IMDBManager.instance().getIMDB(modelKey, this.moduleInformation.getModuleID());
        // All database work for this request goes through this access object, which is bound to
        // the module's IMDB.
        this.sarahDatabaseAccessHandler = new ModuleDatabaseAccess(this.imdb);
        this.headerLockKey = headerLockKey;
    }

    public ModuleIMDBInformation getModuleInformation() {
        return this.moduleInformation;
    }

    public ModuleIMDB getImdb() {
        return this.imdb;
    }

    public String getUserName() {
        return this.userName;
    }

    public String getAnonymousUserId() {
        return this.anonymousUserId;
    }

    public ModuleDatabaseAccess getSarahDatabaseAccessHandler() {
        return this.sarahDatabaseAccessHandler;
    }

    @Override
    @Nullable
    public String getSessionID() {
        // This is null when the request was not authenticated with session credentials. In that
        // case the handler creates no local REST connection.
        return this.sessionID;
    }

    @Override
    public ResourceRoot getResourceRoot() {
        return this.sarahDatabaseAccessHandler.getResourceRoot();
    }

    @Override
    public RepositoryKey createRepositoryKey() {
        // Uses the model key currently reported by the IMDB's database rather than the one passed
        // to the constructor.
        return repositoryKeyFor(this.imdb.getDatabase().getModelKey(), this.moduleInformation.getModuleID());
    }

    public String getHeaderLockKey() {
        return headerLockKey;
    }
}
