// Stand-in for the maker's library com.calnolio.identifiable: AttributableDelegate with the members the project calls, values held in memory.
package com.calnolio.identifiable.database.model.util;

public interface AttributableDelegate {

	boolean isAttributable(com.calnolio.identifiable.database.model.Identifiable a0);

	ln.base_data.text.NameData getNameData(com.calnolio.identifiable.database.model.Identifiable a0, ln.base_data.text.NameData a1);

	ln.base_data.text.NameData detectNameData(com.calnolio.identifiable.database.model.Identifiable a0, java.lang.String a1);

	ln.base_data.text.NameData extractNameData(com.calnolio.identifiable.database.model.Identifiable a0, ln.base_data.text.NameData a1);

	boolean updateAttributes(com.calnolio.identifiable.database.model.Identifiable a0, ln.base_data.i18n.NameAndAttributes a1);

	ln.base_data.text.NameData updateAttributeName(com.calnolio.identifiable.database.model.Identifiable a0, ln.base_data.text.NameData a1);

	boolean hasModelLocaleAttributes(com.calnolio.identifiable.database.model.Identifiable a0);

	Object getNameDataType(com.calnolio.identifiable.database.model.Identifiable a0);

	boolean contextMatchesAttributable(com.calnolio.lisa.util.SearchContext a0, com.calnolio.identifiable.database.model.folder.Folder a1, com.calnolio.identifiable.database.model.util.PersistentMediaDocument a2);
}
