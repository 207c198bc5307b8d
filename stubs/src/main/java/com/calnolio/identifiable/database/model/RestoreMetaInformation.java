// Stand-in for the maker's library com.calnolio.identifiable: RestoreMetaInformation, kept in memory.
package com.calnolio.identifiable.database.model;

public interface RestoreMetaInformation {

	ln.xml.LNElement getXMLElement();
}
