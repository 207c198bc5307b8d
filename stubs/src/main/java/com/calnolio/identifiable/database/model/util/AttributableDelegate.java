// Stand-in for the maker's library com.calnolio.identifiable: the interface AttributableDelegate: the members that the project's classes implement or call, no state of its own.
package com.calnolio.identifiable.database.model.util;

public interface AttributableDelegate {

	boolean isAttributable(com.calnolio.identifiable.database.model.Identifiable identifiable);

	ln.base_data.text.NameData getNameData(com.calnolio.identifiable.database.model.Identifiable identifiable, ln.base_data.text.NameData nameData);

	ln.base_data.text.NameData detectNameData(com.calnolio.identifiable.database.model.Identifiable identifiable, java.lang.String name);

	ln.base_data.text.NameData extractNameData(com.calnolio.identifiable.database.model.Identifiable identifiable, ln.base_data.text.NameData nameData);

	boolean updateAttributes(com.calnolio.identifiable.database.model.Identifiable identifiable, ln.base_data.i18n.NameAndAttributes nameAndAttributes);

	ln.base_data.text.NameData updateAttributeName(com.calnolio.identifiable.database.model.Identifiable identifiable, ln.base_data.text.NameData nameData);

	boolean hasModelLocaleAttributes(com.calnolio.identifiable.database.model.Identifiable identifiable);

	Object getNameDataType(com.calnolio.identifiable.database.model.Identifiable identifiable);

	boolean contextMatchesAttributable(com.calnolio.lisa.util.SearchContext searchContext, com.calnolio.identifiable.database.model.folder.Folder folder, com.calnolio.identifiable.database.model.util.PersistentMediaDocument mediaDocument);
}
