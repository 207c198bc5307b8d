// Stand-in for the maker's library com.calnolio.common: DOMLicenseInformation with the members the project calls, values held in memory.
package com.calnolio.common.dom.base.node;

public class DOMLicenseInformation {

	/** An element of the given name with one child "LicenseKey" (attribute "serialID") per serial ID. */
	public static ln.xml.LNElement getXMLElement(java.lang.String tagName, java.util.List<java.lang.String> serialIDs) {
		ln.xml.LNElement element = new ln.xml.LNElement(tagName);
		for (String serialID : serialIDs) {
			ln.xml.LNElement child = new ln.xml.LNElement("LicenseKey");
			child.setAttribute("serialID", serialID);
			element.addChild(child);
		}
		return element;
	}
}
