// Stand-in for the maker's library com.calnolio.user: a folder of the user tree.
package com.calnolio.user.database.model;

import com.calnolio.identifiable.database.model.folder.FolderElement;
import com.calnolio.lisa.doc.html.MediaDocument;

import ln.base_data.text.NameData;
import ln.xml.LNElement;

public class UserFolder extends AbstractUserFolder<FolderElement> {

	private MediaDocument description;

	public UserFolder(long objectID, NameData name) {
		super(objectID, name);
	}

	public UserFolder(NameData name) {
		super(name, false);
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
		LNElement element = getLNXMLElement(tagName);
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

	public void setRowFormatID(int a0) {
	}
}
