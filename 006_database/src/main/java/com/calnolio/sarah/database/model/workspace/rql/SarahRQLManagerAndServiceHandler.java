/*
 * Persistent holder for the workspace and taskable-folder RQL managers, which SarahRQLFISHandler
 * reaches through ModelRoot. The no-argument constructor creates both managers. The other two
 * constructors only pass their construction element to DefaultPersistentObject and set neither
 * field here. The workspace folder manager is not a field: its getter returns the shared
 * WorkspaceFolderRQLManager.INSTANCE. The _ln_ methods map index 0 to workspaceRQLManager and
 * index 1 to taskableFolderRQLManager, and each throws IllegalStateException for any other index.
 */
package com.calnolio.sarah.database.model.workspace.rql;

import com.calnolio.sarah.database.model.tree.rql.TaskableFolderRQLManager;

import ln.base_data.Data;
import ln.imdb.Persistent;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;

import org.jetbrains.annotations.NotNull;

@Persistent
public class SarahRQLManagerAndServiceHandler extends DefaultPersistentObject implements DefaultObjectGraphMember {

	private WorkspaceRQLManager workspaceRQLManager;
	private TaskableFolderRQLManager taskableFolderRQLManager;

	public SarahRQLManagerAndServiceHandler(){
		workspaceRQLManager = new WorkspaceRQLManager();
		taskableFolderRQLManager = new TaskableFolderRQLManager();
	}

	@NotNull
	public WorkspaceFolderRQLManager getWorkspaceFolderManager() {
		return WorkspaceFolderRQLManager.INSTANCE;
	}

	@NotNull
	public WorkspaceRQLManager getWorkspaceRQLManager() {
		return this.workspaceRQLManager;
	}

	@NotNull
	public TaskableFolderRQLManager getTaskableFolderRQLManager() {
		return this.taskableFolderRQLManager;
	}

	/**
	 * Must match the number of cases in the index switches below. Adding a persistent field means
	 * raising this count and adding a case to each _ln_ method in the same index order.
	 */
	@Override
	public int _ln_getFieldCount() {
		return 2;
	}

	public String _ln_getFieldName(int fieldIndex) {
		switch (fieldIndex) {
		case 0:
			return "workspaceRQLManager";

		case 1:
			return "taskableFolderRQLManager";

		default:
			throw new IllegalStateException("wrong index: " + fieldIndex);

		}
	}

	/**
	 * Reports both stored fields as not swapped.
	 */
	public boolean _ln_isSwappedField(int fieldIndex) {
		switch (fieldIndex) {
		case 0:
			return false;

		case 1:
			return false;

		default:
			throw new IllegalStateException("wrong index: " + fieldIndex);

		}
	}

	public Object _ln_getFieldValue(int fieldIndex) {
		switch (fieldIndex) {
		case 0:
			return this.workspaceRQLManager;

		case 1:
			return this.taskableFolderRQLManager;

		default:
			throw new IllegalStateException("wrong index: " + fieldIndex);

		}
	}

	/**
	 * The object is cast to the field's declared type, so a value of any other type fails with
	 * ClassCastException before anything is assigned.
	 */
	public void _ln_setFieldValue(int fieldIndex, Object object) {
		switch (fieldIndex) {
		case 0:
			this.workspaceRQLManager = (WorkspaceRQLManager)object;
			break;

		case 1:
			this.taskableFolderRQLManager = (TaskableFolderRQLManager)object;
			break;

		default:
			throw new IllegalStateException("wrong index: " + fieldIndex);

		}
	}

	private static int workspaceRQLManagerIndex = 0;
	private Object readFieldValue(int fieldIndex, Transaction transaction) {
		// Field indexes reach the change manager unshifted. Swap indexes, by contrast, are offset
		// by the superclass field count.
		return _ln_getChangeManager(transaction).getFieldValue(this, fieldIndex+0, transaction);
	}
	private void writeFieldValue(Object value, int fieldIndex, Transaction transaction) {
		_ln_getChangeManager(transaction).setFieldValue(this, fieldIndex+0, value, transaction);
	}
	private static int taskableFolderRQLManagerIndex = 1;
	private static int swapIndexBase = 2;
	private Object readSwapValue(int swapIndex, Transaction transaction) {
		return transaction.readSwapData(this, swapIndex+super._ln_getFieldCount());
	}
	private void writeSwapValue(Object value, int swapIndex, Transaction transaction) {
		transaction.writeSwapData(this, swapIndex+super._ln_getFieldCount(), (Data)value);
	}

	/**
	 * Builds an instance from an InstanceConstructorElement; both manager fields are left for the
	 * superclass path to fill.
	 */
	public SarahRQLManagerAndServiceHandler(InstanceConstructorElement instanceConstructorElement) {
		super(instanceConstructorElement);
	}

	public SarahRQLManagerAndServiceHandler(LogConstructorElement logConstructorElement) {
		super(logConstructorElement);
	}

}
