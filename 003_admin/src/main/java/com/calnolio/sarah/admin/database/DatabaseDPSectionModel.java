/*
 * Loads the properties of the database behind the selected explorer node from the server into this
 * section model, and sends edited values back. loadData stores the current node in the node field,
 * fetches a property map through the panel servlet and copies every entry into the model under its
 * own key. doCommitChanges checks the edited name, gathers seven properties and sends them for the
 * database key held by the node. When the server rejects the update, the model reloads so the
 * panel shows the server's state again.
 */
package com.calnolio.sarah.admin.database;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.applicationframe.section.detailpanel.LoadDataException;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.view.AbstractExplorerNodeDPSectionModel;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.plain.admin.IMDBPanelPlainServlet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import ln.base_data.exception.LNCheckedException;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_log.Logger;
import ln.imdb.string.ModelKey;
import ln.imdb.string.WrongCharacterException;

public class DatabaseDPSectionModel extends AbstractExplorerNodeDPSectionModel {

	@Override
	protected void doAbortChanges() {
		// Aborting discards edits by reloading from the server; a load failure is only logged, so
		// abort itself never fails.
		try {
			loadData();
		} catch (LoadDataException e) {
			Logger.warning(Text.valueOf("error while loading data!"), e);
		}
	}

	@Override
	public void loadData() throws LoadDataException {

		try {
			node = getCurrentExplorerNode();
			// A user object that is not a ModelKey, such as the "noDatabases" dummy node's String,
			// leaves the model and its changed flag untouched.
			if (!(node.getUserObject("defaultUserObject") instanceof ModelKey)) {
				return;
			}
		} catch (ServerAccessException e2) {
			throw passThrough(e2);
		}

		Map result = null;
		try {

			ModelKey m = (ModelKey) (node.getUserObject("defaultUserObject"));
			if (m != null) {
				// The servlet is queried with the original model key, not with the ModelKey object
				// itself.
				result = ServletAccess.get(IMDBPanelPlainServlet.class).executeGetDatabasePanelData(m.getOriginalModelKey());
			}

		} catch (ServerAccessException e) {
			throw new LoadDataException(e);
		}

		set("customerProgramReport", new ArrayList());

		// "customerProgramReport" is set to an empty list just above, so a server map without that
		// key leaves an empty report; each returned entry then overwrites the property with the
		// same key.
		if (result != null) {
			Iterator i = result.entrySet().iterator();

			while (i.hasNext()) {
				Entry e = (Entry) i.next();

				set((String) e.getKey(), e.getValue());
			}
		}

		// Freshly loaded values count as unchanged, so the panel shows no pending edits.
		propHasChanged().set(false);
	}

	@Override
	protected boolean doCommitChanges() {

		// Commit reads the node from the context again rather than using the node field set by
		// loadData.
		TreeDataNode treeDataNode = (TreeDataNode) context.getCurrentExplorerNode();

		try {
			if (treeDataNode == null) {
				return false;
			}
		} catch (WrongCharacterException e1) {
			throw passThrough(e1);
		}
		ModelKey database = (ModelKey) (treeDataNode.getUserObject("defaultUserObject"));
		try {
			if (database == null) {
				return false;
			}
		} catch (WrongCharacterException e1) {
			throw passThrough(e1);
		}

		// create a modelkey from the given Name to ensure that there are no
		// characters that are not allowed
		ModelKey newDatabaseKey;
		try {
			// Turning the edited Name into a ModelKey rejects characters that are not allowed; on
			// failure an error dialog is shown and nothing is sent.
			newDatabaseKey = new ModelKey((Name) get("name"));
		} catch (WrongCharacterException wce) {
			LNOptionPane.showErrorMessage(context.getXWindow(), UIText.DE("Änderungen speichern"), wce.getMessageData());
			return false;
		}

		// The new key goes in under "name", while the old key passed to the servlet below says
		// which database to update.
		Map newProperties = new HashMap();
		newProperties.put("name", newDatabaseKey);
		newProperties.put("description", get("description"));
		newProperties.put("loadWhenServerStarts", get("loadWhenServerStarts"));
		newProperties.put("customerProgramReport", get("customerProgramReport"));
		newProperties.put("serverLibraries", get("serverLibraries"));
		newProperties.put("customerProgramOnServerEnalbed", get("customerProgramOnServerEnalbed"));
		newProperties.put("securityAdviceAccepted", get("securityAdviceAccepted"));

		boolean result = true;

		try {
			ServletAccess.get(IMDBPanelPlainServlet.class).executeUpdatePanelData(database, newProperties);
		} catch (ServerAccessException e) {
			// After a failed update the model reloads the server's values and the commit returns
			// false.
			try {
				loadData();
			} catch (LoadDataException e1) {
				Logger.warning(Text.valueOf("error while loading data!"), e);

			}
			result = false;
		}

		return result;

	}

	/** Returns the given exception unchanged so that it can be rethrown. */
	private static LNCheckedException passThrough(LNCheckedException e) {
		return e;
	}

}
