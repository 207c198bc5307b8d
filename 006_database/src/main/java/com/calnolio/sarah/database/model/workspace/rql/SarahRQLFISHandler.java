/*
 * Exposes three child resource managers of the RQL model root, under the child keys given in each
 * @Child annotation. Each default method looks up ModelRoot.current() on every call and delegates
 * to its SarahRQLManagerAndServiceHandler, so the manager returned is whatever that handler holds
 * at call time.
 */
package com.calnolio.sarah.database.model.workspace.rql;

import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.database.model.rest.RQLModelRoot;
import com.calnolio.sarah.database.model.tree.rql.TaskableFolderRQLManager;

import calnolio.api.rest.annotations.Child;

public interface SarahRQLFISHandler extends RQLModelRoot {

	@Child("MU")
	default WorkspaceFolderRQLManager getWorkspaceFolderManager() {
		return ModelRoot.current().getSarahRqlManagerAndServiceHandler().getWorkspaceFolderManager();
	}

	@Child("QUP")
	default WorkspaceRQLManager getWorkspaceRQLManager() {
		return ModelRoot.current().getSarahRqlManagerAndServiceHandler().getWorkspaceRQLManager();
	}

	@Child("NUP")
	default TaskableFolderRQLManager getTaskableFolderRQLManager() {
		return ModelRoot.current().getSarahRqlManagerAndServiceHandler().getTaskableFolderRQLManager();
	}
}
