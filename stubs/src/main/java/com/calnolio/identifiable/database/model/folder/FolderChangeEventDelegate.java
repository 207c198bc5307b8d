// Stand-in for the maker's library com.calnolio.identifiable: the interface FolderChangeEventDelegate: the members that the project's classes implement or call, no state of its own.
package com.calnolio.identifiable.database.model.folder;

public interface FolderChangeEventDelegate {

	void createCreateEvent(com.calnolio.identifiable.database.model.folder.Folder folder);

	void createEditEvent(com.calnolio.identifiable.database.model.folder.Folder folder, ln.base_data.text.NameData name);

	void createKillEvent(com.calnolio.identifiable.database.model.folder.Folder folder, ln.base_data.text.NameData name);

	void createMoveEvent(com.calnolio.identifiable.database.model.folder.Folder fromFolder, com.calnolio.identifiable.database.model.folder.FolderElement folderElement);
}
