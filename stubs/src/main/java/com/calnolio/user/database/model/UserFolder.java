// Stand-in for the maker's library com.calnolio.user: a folder of the user tree, with the values of its detail panel.
package com.calnolio.user.database.model;

import com.calnolio.identifiable.database.model.folder.FolderElement;
import com.calnolio.lisa.doc.html.MediaDocument;

import ln.base_data.text.NameData;
import ln.xml.LNElement;

public class UserFolder extends AbstractUserFolder<FolderElement> implements com.calnolio.identifiable.server.model.PanelDataProvider {

	private MediaDocument description;

	public UserFolder(long objectID, NameData name) {
		super(objectID, name);
	}

	public UserFolder(NameData name) {
		super(name, false);
	}

	/** A folder's changes are told under the key of the users, to which the user tree listens. */
	@Override
	public com.calnolio.identifiable.shared.notification.NotificationKey getNotificationKey() {
		return new com.calnolio.identifiable.database.notification.ClassNotificationKey(User.class.getName());
	}

	/** A folder read back from XML, with its users and sub folders. */
	public UserFolder(LNElement xmlData) {
		super(xmlData);
		for (LNElement child : xmlData.getChildren("User")) {
			new User(child).setParent(this);
		}
		for (LNElement child : xmlData.getChildren("UserFolder")) {
			new UserFolder(child).setParent(this);
		}
	}

	/** The folder as XML: its id, name, users and sub folders. */
	LNElement getXMLElementForSystemDB(String tagName) {
		LNElement element = getLNXMLElement(tagName, true);
		for (FolderElement child : getChildren()) {
			if (child instanceof User) {
				element.addChild(((User) child).getXMLElementForSystemDB());
			} else if (child instanceof UserFolder) {
				element.addChild(((UserFolder) child).getXMLElementForSystemDB("UserFolder"));
			}
		}
		return element;
	}

	protected UserFolder(UserFolder original) {
		super(original);
	}

	public MediaDocument getDescription() {
		return description;
	}

	public void setDescription(MediaDocument description) {
		this.description = description;
	}

	@Override
	protected UserFolder createFolderCopy() {
		return new UserFolder(this);
	}

	/** The values of the administrator's detail panel of a folder, by the keys of its tabs. */
	@Override
	public java.util.Map<String, Object> getPanelData() {
		java.util.Map<String, Object> data = super.getPanelData();
		data.put("oid", getObjectID());
		data.put("key_type", ln.base_data.i18n.UIText.DE("Ordner"));
		data.put("rowFormatID", getRowFormatID());
		data.put("descriptionMediaDocument", description == null ? new MediaDocument() : description);
		data.put("isFolderGeneralPropertiesEditable", getParent() != null);
		data.put("folderChildrenReport", createFolderElementsReport(getChildren().iterator()));
		data.put("folderElementHelpID", null);
		return data;
	}
}
