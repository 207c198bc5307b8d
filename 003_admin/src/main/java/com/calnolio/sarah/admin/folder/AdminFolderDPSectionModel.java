/*
 * Loads, saves and reverts the data of the folder selected in the explorer through
 * AdminFolderServlet. loadData takes the current explorer node, copies every entry of the
 * servlet's panel data into the model and then clears the changed flag. doCommitChanges sends
 * name, symbol, row format and description for that node. doAbortChanges discards local edits by
 * loading again.
 */
package com.calnolio.sarah.admin.folder;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.applicationframe.section.detailpanel.LoadDataException;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.view.AbstractExplorerNodeDPSectionModel;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.admin.AdminFolderServlet;

import ln.base_data.other.Symbol;
import ln.base_data.text.NameData;
import ln.base_data.text.Text;
import ln.base_log.Logger;

public class AdminFolderDPSectionModel extends AbstractExplorerNodeDPSectionModel
{
	@Override
	protected void doAbortChanges()
	{
		try
		{
			// A reload overwrites the edited values with the server state. A failure is only
			// logged, so aborting never throws.
			loadData();
		}
		catch (final LoadDataException ldx)
		{
			Logger.warning(Text.valueOf("error while loading data!"), ldx);
		}
	}

	@Override
	protected boolean doCommitChanges()
	{
		final NameData folderName = (NameData) get("name");
		final MediaDocument docMediaDoc = (MediaDocument) get("descriptionMediaDocument");
		final Symbol symbol = (Symbol) get("symbol");
		// Unboxed, so "rowFormatID" must hold an Integer.
		final int rowFormatID = (Integer) get("rowFormatID");
		try
		{
			// Uses the node stored by loadData, so loadData must have run first.
			ServletAccess.get(AdminFolderServlet.class).executeUpdateFolder(node.getObjectID(), folderName, symbol, rowFormatID, docMediaDoc);
		}
		catch (final ServerAccessException sax)
		{
			// The user sees the error, and false reports that the commit did not succeed.
			ServerAccessUIUtil.showErrorMessage(context, sax);
			return false;
		}
		return true;
	}

	@Override
	public void loadData() throws LoadDataException
	{
		try
		{
			node = (IdentifiableView) context.getCurrentExplorerNode();
			if (node == null)
			{
				// With no selected node nothing is loaded, and the changed flag keeps its previous
				// value.
				return;
			}
		}
		catch (final ServerAccessException sax)
		{
			throw asAccessException(sax);
		}
		try
		{
			// Each server key is stored under the same name, which is why the section can read
			// keys such as "name" or "isFolderGeneralPropertiesEditable".
			ServletAccess.get(AdminFolderServlet.class).executeGetPanelData(node.getObjectID()).forEach((key, element) -> AdminFolderDPSectionModel.this.set(
					key,
					element));
		}
		catch (final ServerAccessException sax)
		{
			throw new LoadDataException(sax);
		}
		// Cleared after all the set calls, so freshly loaded values count as unchanged.
		propHasChanged().set(false);
	}

	private static ServerAccessException asAccessException(final ServerAccessException sax)
	{
		return sax;
	}
}
