/*
 * Serves REST resource requests addressed to an IMDB module. The first URL segment names the model
 * database and the second segment is the numeric module ID. For each request it builds a
 * ModuleExecutionContext, loads the module's REST contract and app permissions through read
 * accesses on the base IMDB, and checks role permissions. Operations run in a module transaction
 * with a resource lock owner, unless a transaction is already open. A listener registered in the
 * constructor evicts cached repository entries when a database is renamed or modules are deleted.
 */
package com.calnolio.sarah.servlet.web.res;

import com.calnolio.base.collection.list.RList;
import com.calnolio.base.collection.map.RMap;
import com.calnolio.lisa.application.ApplicationConfig;
import com.calnolio.lisa.web.shared.HTTPExecutionContext;
import com.calnolio.lisa.web.shared.HTTPHost;
import com.calnolio.lisa.web.shared.LNAuthenticateException;
import com.calnolio.lisa.web.shared.SessionCredentials;
import com.calnolio.sarah.database.apps.PersistentApp;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.server.config.server.ServerConfig;
import com.calnolio.sarah.server.modelaccess.IMDBManager;
import com.calnolio.sarah.server.modelaccess.SarahReadAccess;
import com.calnolio.sarah.servlet.web.res.lock.LockRQLCapable;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;
import java.util.Set;

import ln.base_data.InvalidDataException;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.num.Int32;
import ln.base_data.num.URIPort;
import ln.base_data.other.UUID;
import ln.base_data.permission.Permission;
import ln.base_data.text.ID;
import ln.base_data.text.Identifier;
import ln.base_data.text.Text;
import ln.base_data.text.URIHost;
import ln.base_data.text.URIPathSegment;
import ln.base_data.text.URIScheme;
import ln.base_data.text.VarChar;
import ln.base_data.uri.URI;
import ln.base_data.uri.URIAuthority;
import ln.base_data.uri.URIPath;
import ln.base_lang.VM;
import ln.base_log.Logger;
import ln.imdb.BaseIMDBRoot;
import ln.imdb.Database;
import ln.imdb.DatabaseAccessException;
import ln.imdb.DatabaseException;
import ln.imdb.DatabaseListener;
import ln.imdb.ModuleIMDB;
import ln.imdb.ModuleIMDBInformation;
import ln.imdb.TimeoutException;
import ln.imdb.locking.LockManager;
import ln.imdb.locking.LockOwner;
import ln.imdb.module.ModuleKey;
import ln.imdb.string.ModelKey;
import ln.imdb.string.WrongCharacterException;
import ln.imdb.txn.Transaction;

import calnolio.api.rest.contract.OperationResourceDefinition;
import calnolio.api.rest.contract.OperationType;
import calnolio.api.rest.contract.RESTContract;
import calnolio.api.rest.contract.ResourceRole;
import calnolio.service.connection.ConnectionService;
import calnolio.service.resource.RestConnection;

import org.jetbrains.annotations.NotNull;

final class ModuleResRequestHandler extends AbstractResRequestHandler<ModuleExecutionContext> {

    /**
     * This is the execution priority passed with every transaction this handler starts.
     */
    private static final int DEFAULT_PRIORITY = 4;

    ModuleResRequestHandler() {
        // Each handler instance registers its own listener so that its caches follow database
        // renames and module deletions.
        IMDBManager.instance().addListener(new ModuleDatabaseListener());
    }

    @Override
    public boolean isResponsibleForRequest(RQLAccessRequest httpRequest) {
        // Accepts every request; it is the catch-all module handler.
        return true;
    }

    @Override
    public boolean isAccessPermissionGranted(@NotNull HTTPExecutionContext httpExecutionContext) {
        // HTTP-level access is always allowed; real access control happens in verifyPermissions
        // once the resource definition is known.
        return true;
    }

    @Override
    protected Identifier getSchema(ModuleExecutionContext context) {
        return context.getModuleInformation().getModuleMetaInformation().getSchema();
    }

    @Override
    protected ModuleExecutionContext createResExecutionContext(RQLAccessRequest request, URIPath url, HTTPExecutionContext httpExecutionContext) throws WrongCharacterException, DatabaseException {
        // Creating the ModelKey throws WrongCharacterException if the first segment contains
        // characters the key does not allow.
        ModelKey modelKey = new ModelKey(url.getSegment(0).stringValue());
        Database db = IMDBManager.instance().getDatabase(modelKey);
        String userName = httpExecutionContext.getUserName();
        String anonymousUserId = httpExecutionContext.getAnonymousUserId();
        // The second segment is converted to a module ID, so the resulting list has at most one
        // entry.
        List<ModuleIMDBInformation> moduleInformations = getModuleInformationList(httpExecutionContext, db, url.getSegment(1));
        // The list is empty when the second segment converts to a NIL module ID, for example when
        // it is not a number.
        if (moduleInformations.isEmpty()) {
            throw new IllegalArgumentException(DisplayDataFormatContextManager.toDisplayString(UIText.textDE("Für '%1' wurde kein IMDB-Modul auf der Datenbank '%2' gefunden!")
                .param("%1", url.getSegment(1))
                .param("%2", modelKey.getName())
                .build()));
        }
        if (moduleInformations.size() > 1) {
            throw new IllegalArgumentException(DisplayDataFormatContextManager.toDisplayString(UIText.textDE("Für '%1' wurden mehrere IMDB-Module auf der Datenbank '%2' gefunden. Bitte geben Sie einen eindeutigen Pfad an!")
                .param("%1", url.getSegment(1))
                .param("%2", modelKey.getName())
                .build()));
        }

        ModuleIMDBInformation moduleIMDBInformation = moduleInformations.get(0);
        // The session ID is only taken from session credentials; for any other credentials it
        // stays null.
        String sessionID = httpExecutionContext.getCredentials() instanceof SessionCredentials ? ((SessionCredentials) httpExecutionContext.getCredentials()).getSessionID() : null;
        return new ModuleExecutionContext(modelKey,
            moduleIMDBInformation,
            userName,
            anonymousUserId,
            sessionID,
            request.getHeaderLockKey());
    }

    @Override
    protected RESTContract loadRESTContract(ModuleExecutionContext context) {
        // The contract is read inside a read access run as the anonymous user ID, so
        // ModelRoot.current() resolves within that access.
        SarahReadAccess readAccess = SarahReadAccess.createSarahReadAccess(context.getAnonymousUserId(), "loadRESTContract", () -> {
            Int32 moduleID = context.getModuleInformation().getModuleID();
            return ModelRoot.current().loadRESTContract(moduleID);
        });
        try {
            // Runs on the base IMDB of the module's database; checked access, timeout and database
            // failures become IllegalStateException.
            return (RESTContract)context.getImdb().getDatabase().getBaseIMDB().getDatabaseAccessExecutor().execute(readAccess);
        } catch (DatabaseAccessException | TimeoutException | DatabaseException e) {
            throw new IllegalStateException("error while loading repository", e);
        }
    }

    @Override
    protected void verifyPermissions(ModuleExecutionContext context, OperationResourceDefinition operationResourceDefinition, OperationType operationType) throws LNAuthenticateException {
        ModuleIMDB imdb = context.getImdb();
        // A denial is raised as LNAuthenticateException, which ErrorResponses maps to 401
        // Unauthorized.
        if (!hasRolePermission(operationResourceDefinition.getRoles(), imdb, context.getAnonymousUserId(), operationResourceDefinition, operationType)) {
            throw LNAuthenticateException.createAccessDenied(UITextBlock.textGlobal("%1\n%2")
                .param("%1", UIText.DE("Die Anmeldung ist fehlgeschlagen, da Sie kein Zugriffsrecht für diese Aktion haben."))
                .param("%2", UIText.DE("Bitte setzen Sie sich mit Ihrem Systemadministrator in Verbindung!"))
                .build());
        }
    }

    @Override
    protected Class loadClass(ModuleExecutionContext context, String className) throws ClassNotFoundException {
        // Classes are resolved through the module's own class loader delegate, so module-specific
        // classes are visible.
        return context.getSarahDatabaseAccessHandler().getClassLoaderDelegate().loadClass(className);
    }

    @Override
    protected Object handleURLDatabaseAccess(ModuleExecutionContext context, URIPath path, OperationType operationType, RequestContext requestContext, boolean isReadOnly, String operationName) throws Exception {
        //If we are already inside a transaction, execute the operation directly.
        if (Transaction.containsTransaction()) {
            return executeOperation(operationName, context, path, operationType, requestContext);
        } else {
            // Without an outer transaction, the operation runs in a new transaction that is held
            // by a resource lock owner.
            String operationOwner = context.getUserName();
            String anonymousUserId = context.getAnonymousUserId();
            // The lock owner combines the user name with the operation name, or with Text.NIL when
            // there is no operation name.
            LockOwner lockOwner = LockOwner.createResourceLockOwner(operationOwner, operationName != null ? Text.valueOf(operationName) : Text.NIL);
            calnolio.plaf.jre.service.res.resource.Executable executable = () -> {
                // Inside the new transaction, the header lock key is stored and the local REST
                // connection is set up before the operation runs, so operation code can read both
                // from the transaction context.
                Transaction.current().setContext(LockRQLCapable.LOCK_KEY_CONTEXT_OWNER, "lockKeyContextKey", context.getHeaderLockKey());
                createLocalRestConnection(context);
                return executeOperation(operationName, context, path, operationType, requestContext);
            };
            // This is a readable description of the transaction, naming the operation type and
            // resource path.
            String executionContext = "RQL operation " + operationType.name() + " on resource '" + path.stringValue() + "'";
            ModuleDatabaseAccess access;
            access = context.getSarahDatabaseAccessHandler();
            // The write flag is the inverse of isReadOnly.
            return access.execute(executable, anonymousUserId, executionContext, !isReadOnly, lockOwner, DEFAULT_PRIORITY);
        }
    }

    @Override
    protected LockManager getLockManager(URIPathSegment lockKey) {
        // The lock key is not used; the lock manager comes from the current transaction's IMDB, so
        // this must be called inside a transaction.
        return Transaction.current().getIMDB().getLockManager();
    }

    private void createLocalRestConnection(ModuleExecutionContext moduleExecutionContext) {
        try {
            // A local connection is only created for session-based requests, because the session
            // ID is needed to build it.
            if (moduleExecutionContext.getSessionID() != null) {
                // The ConnectionService is obtained through VM, with a supplier that loads it via
                // ServiceLoader using this class's loader.
                ConnectionService connectionService = VM.getServiceThrowError(ConnectionService.class, () ->
                    ServiceLoader.load(ConnectionService.class, getClass().getClassLoader()));
                HTTPHost httpHost = ServerConfig.getInstance().getHttpHost();
                ID appName = ID.tryValueOf(moduleExecutionContext.getImdb().getDatabase().getModelKey().toString());
                // The URI is built from the configured HTTP host: https if SSL is on, otherwise
                // http, with host and port and no path, query or fragment. The app name comes from
                // the model key and the session comes from the session ID as a UUID.
                RestConnection restConnection = connectionService.createRestConnection(
                    URI.valueOf(httpHost.isSSL() ? URIScheme.HTTPS : URIScheme.HTTP,
                        URIAuthority.tryValueOf(
                            URIHost.tryValueOf(httpHost.getHost()),
                            URIPort.tryValueOf(httpHost.getPort())),
                        URIPath.NIL, VarChar.NIL, VarChar.NIL),
                    appName, UUID.tryValueOf(moduleExecutionContext.getSessionID()), ApplicationConfig.get().getLnProxyConfig());
                // The connection is stored in the transaction context under RestConnection.class
                // for use by the operation.
                Transaction.current().setContext(RestConnection.class, "localRestConnection", restConnection);
            }
        } catch (InvalidDataException e) {
            Logger.fatal(Text.valueOf("error while creating local rest connection!"), e);
        }

    }

    private List<ModuleIMDBInformation> getModuleInformationList(HTTPExecutionContext httpExecutionContext, Database db, URIPathSegment pathSegment) throws DatabaseException {
        SarahReadAccess readAccess = SarahReadAccess.createSarahReadAccess(httpExecutionContext.getAnonymousUserId(), "getModuleInformation", () -> {
            // Runs inside the base IMDB access, whose root holds the module information.
            BaseIMDBRoot root = (BaseIMDBRoot)Transaction.current().getIMDB().getRoot();
            Int32 moduleId = Int32.TYPE.convert(pathSegment);
            // For example, segment "7" yields a list with the information for module 7, while a
            // NIL ID yields an empty list, which makes the caller throw IllegalArgumentException.
            return moduleId.isNIL() ? Collections.emptyList() : Collections.singletonList(root.getModuleInformation(moduleId));
        });
        try {
            return (List<ModuleIMDBInformation>)db.getBaseIMDB().getDatabaseAccessExecutor().execute(readAccess);
        } catch (DatabaseAccessException | TimeoutException e) {
            // Access and timeout failures are rethrown as DatabaseException to match this method's
            // signature.
            throw new DatabaseException(Text.valueOf("error while reading module information"), e);
        }
    }

    private static boolean hasRolePermission(RList<? extends ResourceRole> neededRoles, ModuleIMDB imdb, String anonymousUserId, OperationResourceDefinition operationResourceDefinition, OperationType operationType) {
        // When the resource names no roles, it is open to everyone and permissions are not loaded.
        if (neededRoles.isEmpty()) {
            return true;
        } else {
            List<Permission> permissions = loadAppPermissions(imdb, anonymousUserId);
            Iterator roleIterator = neededRoles.iterator();

            ResourceRole role;
            // Roles are checked in order. A role whose permission the security manager does not
            // grant is skipped. The first granted role that also allows the operation ends the
            // loop with true. Running out of roles returns false. For example, with roles [A, B],
            // if only B is held and B allows GET, a GET is allowed.
            do {
                if (!roleIterator.hasNext()) {
                    return false;
                }

                role = (ResourceRole)roleIterator.next();
                // A role with no matching app permission throws IllegalStateException instead of
                // counting as a denial.
                Permission permission = findPermissionForRole(role.getIdentifier(), permissions);
                if (!com.calnolio.permission.SecurityManager.current().hasPermission(permission)) {
                    continue;
                }

                if (isOperationGrantedForRole(operationResourceDefinition, role, operationType)) {
                    break;
                }
            } while(true);

            return true;
        }
    }

    private static boolean isOperationGrantedForRole(OperationResourceDefinition operationResourceDefinition, ResourceRole role, OperationType operationType) {
        RMap grantedOperationsForRole = operationResourceDefinition.getGrantedOperationsForRole();
        // An empty grant map allows every operation for every role, and a role absent from the map
        // is also allowed everything. Otherwise the role's set must contain the operation type.
        if (grantedOperationsForRole.isEmpty()) {
            return true;
        } else {
            Set roleOperation = (Set)grantedOperationsForRole.getOrNull(role.getIdentifier());
            return roleOperation == null || roleOperation.contains(operationType);
        }
    }

    private static Permission findPermissionForRole(String role, List<Permission> permissions) {
        // A linear search that returns the first permission whose value equals the role
        // identifier.
        Iterator iterator = permissions.iterator();

        Permission permission;
        do {
            if (!iterator.hasNext()) {
                throw new IllegalStateException("snh! No permission found for role '" + role + "'.");
            }

            permission = (Permission)iterator.next();
        } while(!role.equals(permission.getValue()));

        return permission;
    }

    private static List<Permission> loadAppPermissions(ModuleIMDB imdb, String anonymousUserId) {
        try {
            SarahReadAccess access = new SarahReadAccess(anonymousUserId, "getPermissionsForApp") {
                protected void execute() {
                    this.setResult(this.collectPermissions());
                }

                private List<Permission> collectPermissions() {
                    // Module ID 0 takes its permissions from the base app permission model; any
                    // other module looks up its app by IMDB ID in the app index.
                    if (imdb.getID().intValue() == 0) {
                        return ModelRoot.current().getAppPermissionModel().createBaseIMDBTreeDataNode().getPermissions();
                    } else {
                        PersistentApp app = ModelRoot.current().getIndexManager().getAppIndex().getElement(imdb.getID());
                        if (app == null) {
                            throw new IllegalStateException("No App for '" + imdb + "' found.");
                        } else {
                            return app.getSerializablePermissions();
                        }
                    }
                }
            };
            // Runs on the base IMDB; any checked failure becomes IllegalStateException.
            return (List<Permission>)imdb.getDatabase().getBaseIMDB().getDatabaseAccessExecutor().execute(access);
        } catch (DatabaseException | DatabaseAccessException | TimeoutException e) {
            throw new IllegalStateException(e);
        }
    }

    private final class ModuleDatabaseListener implements DatabaseListener {
        private ModuleDatabaseListener() {
        }

        public void imdbManagerChanged(Event event) {
            // After a rename, the IMDBs are listed under the new model key, but their cache keys
            // are rebuilt from the old model key so the stale entries are evicted.
            if (event.getType().equals(Event.Type.DATABASE_RENAMED)) {
                Iterator imdbIterator = IMDBManager.instance().getAllIMDBs(event.getModelKey()).iterator();

                while(imdbIterator.hasNext()) {
                    ModuleIMDB imdb = (ModuleIMDB)imdbIterator.next();
                    ModuleResRequestHandler.this.evictCaches(ModuleExecutionContext.repositoryKeyFor(event.getOldModelKey(), imdb.getID()));
                }
            }

            // Deleted modules are evicted for every event type, not only renames.
            Iterator deletedModuleIterator = event.getListOfDeletedModules().iterator();

            while(deletedModuleIterator.hasNext()) {
                ModuleKey removedModule = (ModuleKey)deletedModuleIterator.next();
                ModuleResRequestHandler.this.evictCaches(ModuleExecutionContext.repositoryKeyFor(removedModule.getModelKey(), removedModule.getModuleID()));
            }

        }
    }
}
