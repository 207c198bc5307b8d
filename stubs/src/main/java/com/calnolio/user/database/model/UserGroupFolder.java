// Stand-in for the maker's library com.calnolio.user: a folder of the user tree.
package com.calnolio.user.database.model;

import com.calnolio.identifiable.database.model.folder.FolderElement;
import com.calnolio.lisa.doc.html.MediaDocument;

import ln.base_data.text.NameData;
import ln.xml.LNElement;

public class UserGroupFolder extends AbstractUserFolder<FolderElement> {

	private MediaDocument description;

	public UserGroupFolder(long objectID, NameData name) {
		super(objectID, name);
	}

	public UserGroupFolder(NameData name) {
		super(name, false);
	}

	/** A folder's changes are told under the key of the user groups, to which the user tree listens. */
	@Override
	public com.calnolio.identifiable.shared.notification.NotificationKey getNotificationKey() {
		return new com.calnolio.identifiable.database.notification.ClassNotificationKey(UserGroup.class.getName());
	}

	public UserGroupFolder(LNElement xmlData) {
		super(xmlData);
	}

	/** The folder as XML: its id and name. */
	LNElement getXMLElementForSystemDB(String tagName) {
		return getLNXMLElement(tagName);
	}

	protected UserGroupFolder(UserGroupFolder original) {
		super(original);
	}

	public MediaDocument getDescription() {
		return description;
	}

	public void setDescription(MediaDocument description) {
		this.description = description;
	}

	@Override
	protected UserGroupFolder createFolderCopy() {
		return new UserGroupFolder(this);
	}
}
