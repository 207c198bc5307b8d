/*
 * Keeps a tree data model of all in-memory databases and their database user sessions up to date
 * for one session. The tree has a single root node with one child per database, and each database
 * node has one child per user session. One shared inner listener receives database add, delete,
 * change and rename events, transaction state changes and session changes. It turns each of these
 * into an insert, remove or change on the tree through the base class, sent with the non-blocking
 * event callback, and then tells the owning session that its data changed. The constructor
 * registers the listener and destroy unregisters it.
 */
package com.calnolio.sarah.servlet.communication.imdb.datamodel;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.util.Resources;
import com.calnolio.sarah.server.modelaccess.DatabaseUtils;
import com.calnolio.sarah.server.modelaccess.IMDBManager;
import com.calnolio.sarah.server.modelaccess.NonBlockingEventCallback;
import com.calnolio.sarah.server.modelaccess.SessionListener;
import com.calnolio.sarah.server.session.DatabaseUserSession;
import com.calnolio.sarah.server.session.LNSASession;
import com.calnolio.sarah.server.session.SessionManager;
import com.calnolio.sarah.shared.SarahKeys;
import com.calnolio.sarah.shared.communication.datamodel.DatabasesDataModelGenerator;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;
import com.calnolio.sarah.shared.communication.framework.internal.DatabaseAccessType;
import com.calnolio.sarah.shared.datamodel.TreeDataModel;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import ln.base_data.i18n.UIName;
import ln.base_data.other.Symbol;
import ln.base_data.text.NameData;
import ln.base_data.uri.URIPath;
import ln.imdb.Database;
import ln.imdb.DatabaseListener;
import ln.imdb.DatabaseStates;
import ln.imdb.ModuleIMDB;
import ln.imdb.string.ModelKey;
import ln.imdb.txn.TransactionListener;

public class DatabasesDataModelGeneratorImpl extends AbstractTreeDataModelGenerator<TreeDataModel> implements DatabasesDataModelGenerator {

    /**
     * Path of the root node, used to address database nodes: a database at index i is child i of
     * this path.
     */
    private static final List<Long> rootPath = Collections.singletonList(SarahKeys.ObjectIDs.DATABASE_ROOT_OID);

    /**
     * One instance of this class, held in the listener field, is registered with the database
     * manager, the session manager and every base database, so inside it "this" and that field are
     * the same object.
     */
    private class DatabaseChangeListener implements DatabaseListener, SessionListener, TransactionListener {
        @Override
        public void imdbManagerChanged(DatabaseListener.Event event) {
            // Event types not listed here change nothing in the tree, but the session is still
            // notified below.
            switch (event.getType()) {
                case DATABASE_ADDED:
                    // A new database gets the transaction listener at once, so its running or idle
                    // state shows on its node.
                    event.getBaseModuleIMDB().addTransactionListener(listener);
                    insertChild(rootPath, event.getIndex(), DatabaseUtils.createDatabaseTreeDataNode(event.getBaseModuleIMDB()), NonBlockingEventCallback.INSTANCE);
                    break;

                case DATABASE_DELETED:
                    // The listener is detached before the node goes, so the deleted database no
                    // longer reports state changes.
                    event.getBaseModuleIMDB().removeTransactionListener(listener);
                    removeChild(rootPath, event.getIndex(), NonBlockingEventCallback.INSTANCE);
                    break;

                case DATABASE_CHANGED:
                case DATABASE_RENAMED:
                    changeChild(rootPath, event.getIndex(), DatabaseUtils.createDatabaseTreeDataNode(event.getBaseModuleIMDB()), NonBlockingEventCallback.INSTANCE);
                    break;

            }
            notifySessionChanged();
        }

        @Override
        public void transactionStateChanged(ModelKey modelKey, DatabaseStates.DatabaseTransactionState oldState, DatabaseStates.DatabaseTransactionState newState) {
            // Only the move to RUNNING or IDLE refreshes the node; every other new state is
            // ignored and the session is not notified.
            if (newState == DatabaseStates.DatabaseTransactionState.RUNNING || newState == DatabaseStates.DatabaseTransactionState.IDLE) {
                // The index comes from the manager's current order, which is taken to match the
                // order of the root's children.
                int index = IMDBManager.instance().indexOf(modelKey);
                changeChild(rootPath, index, DatabaseUtils.createDatabaseTreeDataNode(modelKey), NonBlockingEventCallback.INSTANCE);
                notifySessionChanged();
            }
        }

        @Override
        public void sessionsChanged(SessionListener.Event event) {
            DatabaseUserSession databaseUserSession = event.getDatabaseUserSession();
            ModelKey modelKey = databaseUserSession.getModelKey();
            Database database = IMDBManager.instance().getDatabaseThrowRuntimeException(modelKey);
            ModuleIMDB moduleIMDB = database.getBaseIMDB();
            // Session nodes sit one level deeper: for database ID 7 the path is the root object ID
            // followed by 7.
            List<Long> path = Arrays.asList(SarahKeys.ObjectIDs.DATABASE_ROOT_OID, database.getDatabaseID());
            switch (event.getType()) {
                case DATABASE_USER_SESSION_ADDED:
                    TreeDataNode childTreeDataNode = databaseUserSession.createTreeDataNode();
                    insertChild(path, event.getIndex(), childTreeDataNode, NonBlockingEventCallback.INSTANCE);
                    // The boolean result of removing the listener decides the refresh: the
                    // database node is rebuilt only when the listener was attached until now.
                    if (moduleIMDB.removeTransactionListener(this)) { // possible status change IDLE > RUNNING
                        changeChild(rootPath, IMDBManager.instance().indexOf(modelKey), DatabaseUtils.createDatabaseTreeDataNode(modelKey), NonBlockingEventCallback.INSTANCE);
                    }
                    break;
                case DATABASE_USER_SESSION_REMOVED:
                    removeChild(path, event.getIndex(), NonBlockingEventCallback.INSTANCE);
                    // Here the refresh happens only when adding the listener returns true, that
                    // is, when the listener's registration actually changed.
                    if (moduleIMDB.addTransactionListener(this)) { // possible status change RUNNING > IDLE
                        changeChild(rootPath, IMDBManager.instance().indexOf(modelKey), DatabaseUtils.createDatabaseTreeDataNode(modelKey), NonBlockingEventCallback.INSTANCE);
                    }
                    break;
            }
            notifySessionChanged();
        }

    }

    /**
     * The session can be null, for example before init or after it is gone, in which case nothing
     * is notified.
     */
    private void notifySessionChanged() {
        Optional.ofNullable((LNSASession)getSession()).ifPresent(LNSASession::notifySessionData);
    }

    private final DatabaseChangeListener listener = new DatabaseChangeListener();

    /**
     * Registration happens during construction, so events can arrive even before the model has
     * been created.
     */
    public DatabasesDataModelGeneratorImpl() {
        IMDBManager.instance().addListener(listener);
        SessionManager.instance().addListener(listener);
        // Only databases present now get the listener; later ones are picked up by the
        // DATABASE_ADDED case.
        for (ModuleIMDB moduleIMDB : IMDBManager.instance().getAllBaseIMDBs()) {
            moduleIMDB.addTransactionListener(listener);
        }
    }

    @Override
    public DatabaseAccessType getDBAccessTypeOf(int index) {
        // No index of this model grants database access, whatever its value.
        return DatabaseAccessType.NONE;
    }

    @Override
    public void destroy() {
        super.destroy();
        // Detaching covers only the base databases present at this moment.
        for (ModuleIMDB moduleIMDB : IMDBManager.instance().getAllBaseIMDBs()) {
            moduleIMDB.removeTransactionListener(listener);
        }
        SessionManager.instance().removeListener(listener);
        IMDBManager.instance().removeListener(listener);
    }

    @Override
    protected TreeDataModel createTreeDataModel() {
        // The root label is a fixed German text, and its children are kept sorted.
        TreeDataNode rootTreeDataNode = new TreeDataNode(SarahKeys.ObjectIDs.DATABASE_ROOT_OID, UIName.DE("Datenbanken"), null, URIPath.NIL);
        rootTreeDataNode.setUserObject("defaultUserObject", 28);
        rootTreeDataNode.setSortChildren(true);
        rootTreeDataNode.setSymbol(Symbol.FOLDER_AS_ROOT_16);
        rootTreeDataNode.setRowFormatID(Resources.FORMAT_FOLDER_1_BLUE);
        for (ModelKey modelKey : IMDBManager.instance().getModelKeys()) {
            TreeDataNode childTreeDataNode = DatabaseUtils.createDatabaseTreeDataNode(modelKey);
            // Sessions are added in the order the session manager returns, under the node of their
            // database.
            for (DatabaseUserSession databaseUserSession : SessionManager.instance().getAllDatabaseUserSessionsAsOrderedList(modelKey)) {
                childTreeDataNode.addChild(databaseUserSession.createTreeDataNode());
            }
            rootTreeDataNode.addChild(childTreeDataNode);
        }
        return new TreeDataModel(new DataModelGeneratorParameter(DatabasesDataModelGenerator.class), rootTreeDataNode);
    }
}
