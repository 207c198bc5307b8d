/*
 * Persistent REST manager, reached at segment "NUP" below the current ModelRoot, that creates
 * taskable folders and finds them by path segment. create builds a TaskableFolderNode under the
 * requested parent; getChild decodes a segment to a domain ID and asks the taskable-folder domain
 * identifiable manager for the node, undoing the encoding in
 * TaskableFolderRQLCapable.getPathSegment. checkLicenseModule guards use with the LN_BASIS license
 * module. The _ln_ methods and the field helpers describe the single persisted field, pathSegment,
 * to the IMDB persistence layer by index.
 */
package com.calnolio.sarah.database.model.tree.rql;

import com.calnolio.identifiable.database.model.DomainIDManager;
import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.lisa.license.LicenseModule;
import com.calnolio.lisa.license.LicenseModuleCheckerCapable;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.database.model.rest.AbstractDynamicRQLResourceManager;
import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.sarah.database.model.tree.TaskableFolderNode;
import com.calnolio.sarah.database.model.tree.rql._message._TaskableFolderRQLManager;
import com.calnolio.sarah.database.model.workspace.rql.RQLHierarchyElement;
import com.calnolio.sarah.server.license.LicenseController;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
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
import calnolio.api.rest.exceptions.ResourceException;
import calnolio.plaf.jre.service.res.operation.OperationException;

public class TaskableFolderRQLManager extends DefaultPersistentObject implements PersistentResource, LicenseModuleCheckerCapable, DefaultObjectGraphMember {

	private URIPathSegment pathSegment;

	private static int DEFAULT_INDEX = 0;
	private static int FIRST_INDEX = 1;
	
	/**
	 * Only this constructor assigns the segment; the descriptor constructors leave state to
	 * DefaultPersistentObject.
	 */
	public TaskableFolderRQLManager() {
		pathSegment = URIPathSegment.valueOf("NUP");
	}
	
	/**
	 * The parent must be a Node, otherwise the cast throws ClassCastException; the new folder
	 * takes the requested name and is attached before it is returned.
	 */
	@Create
	public TaskableFolderRQLCapable create(_TaskableFolderRQLManager.Create create) throws ResourceException {
		RQLHierarchyElement parent = create.getParent();
		TaskableFolderNode newNode = new TaskableFolderNode(create.getName());
		((Node)parent).addChild(newNode);
		return newNode;
	}
	
	/**
	 * Lookup failures surface as the declared exceptions; the found object is cast to
	 * TaskableFolderNode.
	 */
	@Child
	public TaskableFolderRQLCapable getChild(URIPathSegment segment) throws DomainIDManager.DomainIdentifiableNotFoundException, OperationException {
		int domainID = AbstractDynamicRQLResourceManager.decode(segment, this);
		return (TaskableFolderNode) ModelRoot.current()
				.getTaskableFolderDomainIdentifiableManager()
				.getDomainIdentifiable(domainID);
	}
	
    public URIPathSegment getPathSegment() {
        return pathSegment;
    }

    public Resource getParentResource() {
        return ModelRoot.current();
    }

	/**
	 * Throws IllegalUserActionException naming the module when the current license lacks LN_BASIS;
	 * returns silently otherwise.
	 */
	@Override
	public void checkLicenseModule() {
		LicenseModule lm = LicenseModule.LN_BASIS;
		if (!LicenseController.getInstance().getLicense().getLicenseModules().contains(lm)) {
			throw new IllegalUserActionException(UIText.textDE("Ihnen fehlt die Lizenz '%1', um Verzeichnisstrukturen im Arbeitsbereich 'Arbeitsbereiche' verwenden zu können!").param("%1", Text.safeValueOf(lm.toString())).build());
		}
		
	}
	
	/**
	 * Index 0 is the only field; any other index throws IllegalStateException, the same rule the
	 * setter, name and swap lookups follow.
	 */
	public Object _ln_getFieldValue(final int nindex) {
		switch (nindex) {
			case 0:
				return this.pathSegment;
			default:
				break;
		}
		throw new IllegalStateException(String.valueOf(new StringBuilder().append("wrong index: ").append(nindex).toString()));
	}

	public void _ln_setFieldValue(final int nindex, final Object val) {
		switch (nindex) {
			case 0:
				this.pathSegment = (URIPathSegment)val;
				return;
			default:
				break;
		}
		throw new IllegalStateException(String.valueOf(new StringBuilder().append("wrong index: ").append(nindex).toString()));
	}

	/**
	 * Must agree with the index switches: one field, at index 0.
	 */
	@Override
	public int _ln_getFieldCount() {
		return 1;
	}

	/**
	 * The persisted name is "uriPathSegment", not the Java field name.
	 */
	public String _ln_getFieldName(final int nIndex) {
		switch (nIndex) {
			case 0:
				return "uriPathSegment";
			default:
				break;
		}
		throw new IllegalStateException(String.valueOf(new StringBuilder().append("wrong index: ").append(nIndex).toString()));
	}

	/**
	 * pathSegment is stored as an ordinary field, not as swap data.
	 */
	public boolean _ln_isSwappedField(final int nindex) {
		switch (nindex) {
			case 0:
				return false;
			default:
				break;
		}
		throw new IllegalStateException(String.valueOf(new StringBuilder().append("wrong index: ").append(nindex).toString()));
	}

	/**
	 * Ordinary fields go through the transaction's change manager at their own index, while swap
	 * fields are offset past the superclass's field count, e.g. index 0 becomes
	 * super._ln_getFieldCount().
	 */
	private Object readField(final int nindex, Transaction txn) {
		return _ln_getChangeManager(txn).getFieldValue(this, nindex + 0, txn);
	}

	private void writeField(final Object val, final int nindex, Transaction txn) {
		_ln_getChangeManager(txn).setFieldValue(this, nindex + 0, val, txn);
	}

	private Object readSwapField(final int nindex, Transaction txn) {
		return txn.readSwapData(this, nindex + super._ln_getFieldCount());
	}

	private void writeSwapField(final Object val, final int nindex, Transaction txn) {
		txn.writeSwapData(this, nindex + super._ln_getFieldCount(), (Data) val);
	}

	/**
	 * Used with persistence descriptors; both pass the descriptor straight to the superclass.
	 */
	public TaskableFolderRQLManager(LogConstructorElement desc) {
		super(desc);
	}

	public TaskableFolderRQLManager(InstanceConstructorElement desc) {
		super(desc);
	}
	
	private static IllegalUserActionException unwrapUserActionException(IllegalUserActionException e) {
		return e;
	}
}
