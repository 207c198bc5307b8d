// Stand-in for the maker's library com.calnolio.identifiable: RestoreMetaInformation with the members the project calls, values held in memory.
package com.calnolio.identifiable.database.model;

public interface RestoreMetaInformation {

	ln.xml.LNElement getXMLElement();
}
