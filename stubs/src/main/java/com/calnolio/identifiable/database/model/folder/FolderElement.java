// Stand-in for the maker's library com.calnolio.identifiable: an identifiable that sits in a folder.
package com.calnolio.identifiable.database.model.folder;

import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.database.model.search.SearchElement;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;

import ln.base_data.other.Symbol;
import ln.base_data.text.Name;

public interface FolderElement extends Identifiable, SearchElement {

	Folder<?> getParent();

	void setParent(Folder<? extends FolderElement> newParent);

	FolderElement createCopy();

	@Override
	TreeDataNode createIdentifiableView();

	Symbol getSymbol();

	Name getName();

	int getDomainID();
}
