// Stand-in for the maker's library com.calnolio.common: builds the element that lists the serial IDs of a licensed DOM file's licences (one LicenseKey child each); it checks no licence.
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
