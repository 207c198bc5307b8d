// Stand-in for the maker's library com.calnolio.user: the folder of a user's favourite navigation points.
package com.calnolio.user.database.model;

import com.calnolio.identifiable.database.model.folder.FolderElement;

import ln.base_data.text.NameData;

public class FavoriteFolder extends AbstractUserFolder<FolderElement> {

	public FavoriteFolder(NameData name) {
		super(name, false);
	}

	protected FavoriteFolder(FavoriteFolder original) {
		super(original);
	}

	/** A deleted folder of favourites leaves its folder too. */
	@Override
	protected void doKill(java.util.Set<com.calnolio.identifiable.shared.datamodel.OptionalStructureChangeHint> structureChangeHints) {
		super.doKill(structureChangeHints);
		setParent((com.calnolio.identifiable.database.model.folder.Folder<?>) null);
	}

	@Override
	protected FavoriteFolder createFolderCopy() {
		return new FavoriteFolder(this);
	}
}
