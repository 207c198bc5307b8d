/*
 * Persistent REST manager for workspaces, mounted below the model root under a path segment held
 * in its single persistent field. Reading lists every workspace that implements
 * WorkspaceRQLCapable. Creating requires an AbstractWorkspaceFolder parent and builds a Tree
 * rooted in a new TaskableFolderNode, both taking their name and icon from the request. Child
 * lookup decodes a path segment into a domain ID and returns the matching workspace. The _ln_
 * methods give the persistence layer index-based access to the field, and the license check
 * requires the LN_BASIS module.
 */
package com.calnolio.sarah.database.model.workspace.rql;

import com.calnolio.identifiable.database.model.DomainIDManager;
import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.lisa.license.LicenseModule;
import com.calnolio.lisa.license.LicenseModuleCheckerCapable;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.database.model.rest.AbstractDynamicRQLResourceManager;
import com.calnolio.sarah.database.model.tree.TaskableFolderNode;
import com.calnolio.sarah.database.model.tree.Tree;
import com.calnolio.sarah.database.model.workspace.AbstractWorkspaceFolder;
import com.calnolio.sarah.database.model.workspace.WorkspaceElement;
import com.calnolio.sarah.database.model.workspace.rql._message._WorkspaceRQLManager;
import com.calnolio.sarah.server.license.LicenseController;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Binary;
import ln.base_data.other.Symbol;
import ln.base_data.text.NameData;
import ln.base_data.text.Text;
import ln.base_data.text.URIPathSegment;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;

import calnolio.api.rest.PersistentResource;
import calnolio.api.rest.Resource;
import calnolio.api.rest.annotations.Child;
import calnolio.api.rest.annotations.Create;
import calnolio.api.rest.annotations.Read;
import calnolio.api.rest.exceptions.ResourceException;
import calnolio.plaf.jre.service.res.operation.OperationException;

public class WorkspaceRQLManager extends DefaultPersistentObject implements PersistentResource, LicenseModuleCheckerCapable,
        DefaultObjectGraphMember {

    private static int zeroValue = (0);
    private static int oneValue = (1);

    /**
     * The only persistent field, index 0 in the _ln_ accessors. It is assigned in the no-argument
     * constructor and by _ln_setFieldValue, but not in the two persistence constructors.
     */
    private URIPathSegment uriPathSegment;

    /**
     * Emits one row per workspace by filling and writing the same message each time; an empty
     * result writes nothing.
     */
    @Read
    public void read(_WorkspaceRQLManager.Read read) {
        ModelRoot.current().getWorkspaceManager().getAllWorkspaces(WorkspaceRQLCapable.class).forEach(workspace -> {
            read.setWorkspaceRQLCapable(workspace);
            read.write();
        });
    }

    @Create
    public WorkspaceRQLCapable create(_WorkspaceRQLManager.Create create) throws ResourceException {
        RQLHierarchyElement parent = create.getParent();
        AbstractWorkspaceFolder folder;
        // Any other parent, null included since instanceof is false for null, is refused before
        // any node or tree is built.
        if (parent instanceof AbstractWorkspaceFolder) {
            folder = (AbstractWorkspaceFolder) parent;
        } else {
            throw new IllegalUserActionException(
                    UIText.textDE("Bitte geben Sie den Ordner eines Arbeitsbereichs als Elternelement an!").build());
        }

        // The root node and the tree receive the same UI name and icon. Without an icon in the
        // request, both fall back to SQUARE_YELLOW_16; a missing description falls back to
        // Binary.NIL before conversion to a media document.
        TaskableFolderNode rootNode = new TaskableFolderNode();
        rootNode.setName((NameData) create.getUiName());
        rootNode.setSymbol(create.getIcon(Symbol.SQUARE_YELLOW_16));
        Tree tree = new Tree(rootNode, false);
        tree.setName((NameData) create.getUiName());
        tree.setSymbol(create.getIcon(Symbol.SQUARE_YELLOW_16));
        tree.setDescription(RQLUtil.toMediaDocument(create.getDescription(Binary.NIL)));
        // The tree is attached to the folder only after it is fully named, and it is returned as
        // the new resource.
        tree.setParent(folder);
        return tree;
    }

    /**
     * The element is fetched straight from the workspace domain ID manager by the decoded ID. It
     * is returned only if it implements WorkspaceRQLCapable; any other element kind gets an
     * IllegalUserActionException quoting the segment.
     */
    @Child
    public WorkspaceRQLCapable getChild(URIPathSegment pathSegment)
            throws DomainIDManager.DomainIdentifiableNotFoundException, OperationException {
        try {
            int domainID = AbstractDynamicRQLResourceManager.decode(pathSegment, this);
            final WorkspaceElement element = (WorkspaceElement) ModelRoot.current().getAbstractWorkspaceDomainIDManager()
                    .getDomainIdentifiable(domainID);
            try {
                if (element instanceof WorkspaceRQLCapable) {
                    return (WorkspaceRQLCapable) element;
                } else {
                    throw new IllegalUserActionException(
                            UIText.textDE("Es gibt kein Arbeitsbereich mit dem URI-Segment '%1'.")
                                    .param("%1", Text.safeValueOf(pathSegment))
                                    .build());
                }
            } catch (DomainIDManager.DomainIdentifiableNotFoundException e) {
                throw unwrapException(e);
            }
        } catch (Throwable throwable) {
            // Every failure, including a DomainIdentifiableNotFoundException from the lookup, is
            // thrown on unchanged through rethrow.
            throw rethrow(throwable);
        }
    }

    /**
     * Reads the module set from the LicenseController's current license. When LN_BASIS is missing,
     * it throws an IllegalUserActionException naming the module via toString; otherwise it returns
     * silently.
     */
    @Override
    public void checkLicenseModule() {
        try {
            LicenseModule lnBasis = LicenseModule.LN_BASIS;
            try {
                if (!LicenseController.getInstance().getLicense().getLicenseModules().contains(lnBasis)) {
                    throw new IllegalUserActionException(UIText
                            .textDE("Ihnen fehlt die Lizenz '%1', um Verzeichnisstrukturen im Arbeitsbereich 'Arbeitsbereiche' " +
                                    "verwenden zu können!")
                            .param("%1", Text.safeValueOf(lnBasis.toString()))
                            .build());
                }
            } catch (IllegalUserActionException e) {
                throw unwrapException(e);
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * New instances get the fixed path segment here; the persistence constructors below skip this
     * assignment.
     */
    public WorkspaceRQLManager() {
        this.uriPathSegment = URIPathSegment.valueOf("QUP");
    }

    @Override
    public URIPathSegment getPathSegment() {
        return uriPathSegment;
    }

    @Override
    public Resource getParentResource() {
        return ModelRoot.current();
    }

    /**
     * This method and the other three _ln_ accessors share one pattern: index 0 maps to
     * uriPathSegment, and any other index falls out of the switch into an IllegalStateException,
     * for example "wrong index: 1".
     */
    public Object _ln_getFieldValue(int i) {
        try {
            try {
                switch (i) {
                    case 0:
                        return uriPathSegment;
                    default:
                        break;
                }
            } catch (IllegalUserActionException e) {
                throw unwrapException(e);
            }
            throw new IllegalStateException("wrong index: " + i);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    public void _ln_setFieldValue(int i, Object value) {
        try {
            try {
                switch (i) {
                    case 0:
                        // The value is cast without a check: a value of another type throws
                        // ClassCastException, while null is stored.
                        this.uriPathSegment = (URIPathSegment) value;
                        return;
                    default:
                        break;
                }
            } catch (IllegalUserActionException e) {
                throw unwrapException(e);
            }
            throw new IllegalStateException("wrong index: " + i);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Rebuilds the manager from a log entry through the superclass; uriPathSegment is not assigned
     * here.
     */
    public WorkspaceRQLManager(LogConstructorElement logConstructorElement) {
        super(logConstructorElement);
    }

    /**
     * Builds the manager from an instance constructor element through the superclass, again
     * without assigning uriPathSegment.
     */
    public WorkspaceRQLManager(InstanceConstructorElement instanceConstructorElement) {
        super(instanceConstructorElement);
    }

    /**
     * The count of 1 matches the single index the accessors handle; the superclass count is not
     * added here, while the swap helpers do offset by it.
     */
    @Override
    public int _ln_getFieldCount() {
        return 1;
    }

    public String _ln_getFieldName(int i) {
        try {
            try {
                switch (i) {
                    case 0:
                        return "uriPathSegment";
                    default:
                        break;
                }
            } catch (IllegalUserActionException e) {
                throw unwrapException(e);
            }
            throw new IllegalStateException("wrong index: " + i);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    public boolean _ln_isSwappedField(int i) {
        try {
            try {
                switch (i) {
                    case 0:
                        // The path segment is never kept as swapped data.
                        return false;
                    default:
                        break;
                }
            } catch (IllegalUserActionException e) {
                throw unwrapException(e);
            }
            throw new IllegalStateException("wrong index: " + i);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Reads field i as the given transaction sees it, through that transaction's change manager,
     * passing the index through with an offset of zero.
     */
    private Object readFieldValue(int i, Transaction transaction) {
        return _ln_getChangeManager(transaction).getFieldValue(this, i + 0, transaction);
    }

    private void writeFieldValue(Object object, int i, Transaction transaction) {
        _ln_getChangeManager(transaction).setFieldValue(this, i + 0, object, transaction);
    }

    /**
     * Swap data is addressed after the superclass fields: with a superclass field count of n,
     * local index 0 maps to slot n.
     */
    private Object readSwapValue(int i, Transaction transaction) {
        return transaction.readSwapData(this, i + super._ln_getFieldCount());
    }

    private void writeSwapValue(Object object, int i, Transaction transaction) {
        // The object must be a Data instance, or the cast throws ClassCastException.
        transaction.writeSwapData(this, i + super._ln_getFieldCount(), (Data) object);
    }

    /**
     * Identity helper: throw unwrapException(e) throws e itself.
     */
    private static Exception unwrapException(Exception exception) {
        return exception;
    }

    /**
     * The cast to T erases to Throwable, so checked exceptions pass undeclared; the method always
     * throws and never returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

}
