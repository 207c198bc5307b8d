// Stand-in for the maker's library com.calnolio.identifiable: FolderChangeEventDelegate with the members the project calls, values held in memory.
package com.calnolio.identifiable.database.model.folder;

public interface FolderChangeEventDelegate {

	void createCreateEvent(com.calnolio.identifiable.database.model.folder.Folder a0);

	void createEditEvent(com.calnolio.identifiable.database.model.folder.Folder a0, ln.base_data.text.NameData a1);

	void createKillEvent(com.calnolio.identifiable.database.model.folder.Folder a0, ln.base_data.text.NameData a1);

	void createMoveEvent(com.calnolio.identifiable.database.model.folder.Folder a0, com.calnolio.identifiable.database.model.folder.FolderElement a1);
}
