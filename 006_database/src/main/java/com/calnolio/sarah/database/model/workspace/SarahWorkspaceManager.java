package com.calnolio.sarah.database.model.workspace;

import com.calnolio.identifiable.database.model.folder.FolderElement;
import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.sarah.database.model.AbstractFolder;
import com.calnolio.sarah.database.model.task.taskMarker.TaskMarkerHolder;
import com.calnolio.sarah.server.model.xml.XMLFileReader;
import com.calnolio.sarah.server.model.xml.XMLFileWriter;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.i18n.UIText;
import ln.imdb.Persistent;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * The workspace manager of the server's model. Its backup file holds the workspace folder tree, the
 * task marker holder and the upload whitelist with its legacy case flag. It has no persistent
 * fields of its own.
 */
@Persistent
public class SarahWorkspaceManager extends WorkspaceManager implements DefaultObjectGraphMember {

	private static final String VERSION_ID = "1.0";

	public SarahWorkspaceManager(long objectID) {
		super(objectID);
	}

	/**
	 * Import-only setters of WorkspaceManager, so this runs only before the model is initialized. A
	 * file without task marker holder gets the default markers; one without whitelist keeps the
	 * default whitelist.
	 */
	@Override
	public void importXML(XMLFileReader parser) {
		if (!parser.getVersionID().equals(VERSION_ID)) {
			throw new IllegalArgumentException("unsupported versionID = " + parser.getVersionID());
		}
		LNElement rootElement = parser.getRootElement();
		setWorkspaceRootFolder(new WorkspaceFolderRoot(rootElement.getChild("Root")));
		LNElement markerElement = rootElement.getChild("TaskMarkerHolder");
		setLegacyTaskMarkerHolder(markerElement == null ? new TaskMarkerHolder() : new TaskMarkerHolder(markerElement));
		LNElement whitelistElement = rootElement.getChild("UploadWhitelist");
		if (whitelistElement != null) {
			List<String> extensions = new ArrayList<>();
			for (LNElement extensionElement : whitelistElement.getChildren("Extension")) {
				extensions.add(XMLUtil.getString(extensionElement, "value"));
			}
			setUploadWhitelist(extensions);
			setLegacyCaseForUploadWhitelist(XMLUtil.getBoolean(whitelistElement, "legacyCase", false));
		}
	}

	/**
	 * Element names and attributes must stay in step with importXML.
	 */
	@Override
	public void exportXML(XMLFileWriter writer) {
		writer.setVersionID(VERSION_ID);
		LNElement rootElement = writer.getRootElement();
		rootElement.addChild(getRootFolder().getLNXMLElement("Root"));
		rootElement.addChild(getTaskMarkerHolder().getLNElement("TaskMarkerHolder"));
		LNElement whitelistElement = new LNElement("UploadWhitelist");
		whitelistElement.setAttribute("legacyCase", XMLUtil.toString(isLegacyCaseForUploadWhitelist()));
		for (String extension : getUploadWhitelist()) {
			whitelistElement.addChild(new LNElement("Extension").setAttribute("value", XMLUtil.toString(extension)));
		}
		rootElement.addChild(whitelistElement);
	}

	/**
	 * Only workspace elements belong to this model; a folder is checked with all its children.
	 */
	@Override
	public void validate(FolderElement workspaceElement, AbstractFolder parentFolder) throws IllegalUserActionException {
		if (!(workspaceElement instanceof WorkspaceElement)) {
			throw new IllegalUserActionException(UIText.DE("Dieses Element kann nicht in einen Arbeitsbereich-Ordner eingefügt werden."));
		}
		if (workspaceElement instanceof AbstractWorkspaceFolder) {
			AbstractWorkspaceFolder folder = (AbstractWorkspaceFolder) workspaceElement;
			for (FolderElement child : folder.getChildren()) {
				validate(child, folder);
			}
		}
	}

	public SarahWorkspaceManager(LogConstructorElement element) {
		super(element);
	}

	public SarahWorkspaceManager(InstanceConstructorElement element) {
		super(element);
	}
}
