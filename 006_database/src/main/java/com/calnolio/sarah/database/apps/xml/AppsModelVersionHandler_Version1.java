/*
 * Reads and writes the app library model in format version 1.0. Reading rebuilds the root
 * blueprint folders from ChildElement children, resolves the standard and other root folders by
 * the object IDs stored as attributes, then creates an archive folder and moves deprecated default
 * blueprints into it. Writing also stores the archive folder's ID, which this version's reader
 * does not resolve.
 */
package com.calnolio.sarah.database.apps.xml;

import com.calnolio.identifiable.database.model.folder.FolderElement;
import com.calnolio.sarah.database.apps.Apps;
import com.calnolio.sarah.database.apps.BlueprintFolder;
import com.calnolio.sarah.database.apps.DefaultBlueprint;
import com.calnolio.sarah.database.model.xml.XMLRestoreContext;
import com.calnolio.sarah.server.model.xml.XMLFileReader;
import com.calnolio.sarah.server.model.xml.XMLFileWriter;
import com.calnolio.sarah.server.model.xml.XMLModelVersionHandler;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.i18n.UIName;
import ln.base_data.other.RowFormat;
import ln.base_data.text.NameData;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public class AppsModelVersionHandler_Version1 implements XMLModelVersionHandler<Apps>
{

	static final String VERSION = "1.0";

	public String getVersion()
	{
		return VERSION;
	}

	@Override
	public void xmlInitModelInVersion(XMLFileReader reader, @NotNull Apps apps)
	{
		// The ChildElement folders are constructed before the two root folders are resolved by ID
		// from attributes of the same element.
		LNElement programLibraryRoot = reader.getRootElement().getChild("programLibraryRoot");
		for (LNElement cElem : (List<LNElement>) (List) programLibraryRoot.getChildren("ChildElement"))
		{
			apps.addBlueprintRootFolder(new BlueprintFolder(cElem));
		}

		apps.setStandardBlueprintRootFolder((BlueprintFolder) XMLRestoreContext.getIdentifiableThrowRuntimeException(programLibraryRoot, "standardProgramRootFolderOID"));
		apps.setOtherBlueprintRootFolder((BlueprintFolder) XMLRestoreContext.getIdentifiableThrowRuntimeException(programLibraryRoot, "otherProgramRootFolderOID"));

		// Version 1.0 data holds no archive folder, so a new one is created with the fixed number
		// 5103 and a bold standard folder row format; it must be set before
		// moveDeprecatedBlueprintsToOutdated, which reads it.
		BlueprintFolder pOutdated = new BlueprintFolder(5103L, (NameData) UIName.DE("Archiviert"));
		pOutdated.setRowFormatID(RowFormat.FORMAT_FOLDER_4_STANDARD_BOLD.getRowFormatID());
		apps.setOutdatedBlueprintFolder(pOutdated);
		moveDeprecatedBlueprintsToOutdated(apps);
	}

	@Override
	public void xmlWriteModelInVersion(XMLFileWriter writer, Apps model)
	{
		writer.setVersionID(getVersion());
		LNElement elem = new LNElement("programLibraryRoot");

		for (BlueprintFolder folder : model.getChildren())
		{
			elem.addChild(folder.getLNXMLElement("ChildElement"));
		}

		elem.setAttribute("standardProgramRootFolderOID", XMLUtil.toString(model.getStandardBlueprintRootFolder().getObjectID()));
		elem.setAttribute("otherProgramRootFolderOID", XMLUtil.toString(model.getOtherBlueprintRootFolder().getObjectID()));
		elem.setAttribute("outdatedBlueprintFolder", XMLUtil.toString(model.getOutdatedBlueprintFolder().getObjectID()));

		writer.getRootElement().addChild(elem);
	}

	private void moveDeprecatedBlueprintsToOutdated(@NotNull Apps apps)
	{
		// Walks a snapshot of the standard root folder's children, so the loop does not depend on
		// that folder's live list while elements are reparented.
		List<FolderElement> children = new ArrayList<>(apps.getStandardBlueprintRootFolder().getChildren());
		for (FolderElement folderElement : children)
		{
			// Only direct children are checked; folders nested inside the standard root are not
			// searched.
			if (folderElement instanceof DefaultBlueprint && ((DefaultBlueprint) folderElement).isDeprecated())
			{
				folderElement.setParent(apps.getOutdatedBlueprintFolder());
			}
		}
	}

}
