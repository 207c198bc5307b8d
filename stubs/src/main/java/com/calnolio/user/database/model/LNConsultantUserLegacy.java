// Stand-in for the maker's library com.calnolio.user: recognises references to the former built-in consultant user in old data; nothing here tells it that user's object id, so it finds no reference and old data is never a legacy case.
package com.calnolio.user.database.model;

import ln.xml.LNElement;

public final class LNConsultantUserLegacy {

	/** The object id of the former consultant user while old data is read, else null. */
	private static volatile Long consultantOID;

	private LNConsultantUserLegacy() {
	}

	public static boolean isLegacyCase() {
		return consultantOID != null;
	}

	public static boolean isLNConsultantUser(Long oid) {
		return oid != null && oid.equals(consultantOID);
	}

	/** Whether the attribute of the element holds the consultant's object id. */
	public static boolean isLNConsultantUser(LNElement element, String attribute) {
		String value = element.getAttribute(attribute);
		try {
			return value != null && isLNConsultantUser(Long.valueOf(value.trim()));
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
