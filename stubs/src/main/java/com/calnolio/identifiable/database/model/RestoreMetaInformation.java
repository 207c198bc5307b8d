// Stand-in for the maker's library com.calnolio.identifiable: the interface RestoreMetaInformation: the members that the project's classes implement or call, no state of its own.
package com.calnolio.identifiable.database.model;

public interface RestoreMetaInformation {

	ln.xml.LNElement getXMLElement();
}
