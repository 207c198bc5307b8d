/*
 * Reads and writes the app library model in format version 1.1. It follows the 1.0 layout, but the
 * archive folder for outdated blueprints is resolved from the stored outdatedBlueprintFolder ID
 * instead of being created, and no blueprints are moved while reading.
 */
package com.calnolio.sarah.database.apps.xml;

import com.calnolio.sarah.database.apps.Apps;
import com.calnolio.sarah.database.apps.BlueprintFolder;
import com.calnolio.sarah.database.model.xml.XMLRestoreContext;
import com.calnolio.sarah.server.model.xml.XMLFileReader;
import com.calnolio.sarah.server.model.xml.XMLFileWriter;
import com.calnolio.sarah.server.model.xml.XMLModelVersionHandler;

import java.util.List;

import ln.xml.LNElement;
import ln.xml.XMLUtil;

class AppsModelVersionHandler_Version1_1 implements XMLModelVersionHandler<Apps>
{

	static final String VERSION = "1.1";

	public String getVersion()
	{
		return VERSION;
	}

	@Override
	public void xmlInitModelInVersion(XMLFileReader reader, Apps apps)
	{
		// Root folders are built from every ChildElement child before any of the three folder IDs
		// below is resolved.
		LNElement programLibraryRoot = reader.getRootElement().getChild("programLibraryRoot");
		for (LNElement cElem : (List<LNElement>) (List) programLibraryRoot.getChildren("ChildElement"))
		{
			BlueprintFolder blueprintFolder = new BlueprintFolder(cElem);
			apps.addBlueprintRootFolder(blueprintFolder);
		}
		apps.setStandardBlueprintRootFolder((BlueprintFolder) XMLRestoreContext.getIdentifiableThrowRuntimeException(programLibraryRoot,
				"standardProgramRootFolderOID"));
		apps.setOtherBlueprintRootFolder((BlueprintFolder) XMLRestoreContext.getIdentifiableThrowRuntimeException(programLibraryRoot,
				"otherProgramRootFolderOID"));

		// Unlike version 1.0, this attribute is required: resolving it throws a runtime exception
		// when the ID cannot be found.
		apps.setOutdatedBlueprintFolder((BlueprintFolder) XMLRestoreContext.getIdentifiableThrowRuntimeException(programLibraryRoot,
				"outdatedBlueprintFolder"));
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

		// The attribute names mirror the ones the reader resolves, so a written file can be read
		// back by this same handler.
		elem.setAttribute("standardProgramRootFolderOID",
				XMLUtil.toString(model.getStandardBlueprintRootFolder().getObjectID()));
		elem.setAttribute("otherProgramRootFolderOID", XMLUtil.toString(model.getOtherBlueprintRootFolder().getObjectID()));
		elem.setAttribute("outdatedBlueprintFolder", XMLUtil.toString(model.getOutdatedBlueprintFolder().getObjectID()));

		writer.getRootElement().addChild(elem);
	}

}
