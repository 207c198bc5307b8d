// Stand-in for the maker's library com.calnolio.identifiable: PersistentMediaDocument, kept in memory.
package com.calnolio.identifiable.database.model.util;

public class PersistentMediaDocument {

	public static com.calnolio.lisa.doc.html.MediaDocument toMediaDocument(com.calnolio.identifiable.database.model.util.PersistentMediaDocument a0) {
		return null;
	}

	public static com.calnolio.identifiable.database.model.util.PersistentMediaDocument delete(com.calnolio.identifiable.database.model.util.PersistentMediaDocument a0) {
		return null;
	}

	public static Object createCopy(com.calnolio.identifiable.database.model.util.PersistentMediaDocument a0, long a1) {
		return null;
	}

	public Object search(com.calnolio.lisa.util.SearchContext a0) {
		return null;
	}

	public com.calnolio.lisa.doc.html.MediaDocument createMediaDocument() {
		return null;
	}

	public static com.calnolio.identifiable.database.model.util.PersistentMediaDocument updateBy(com.calnolio.identifiable.database.model.util.PersistentMediaDocument a0, com.calnolio.lisa.doc.html.MediaDocument a1, java.lang.Object a2) {
		return null;
	}

	public static Object updateBy(com.calnolio.identifiable.database.model.util.PersistentMediaDocument a0, com.calnolio.lisa.doc.html.MediaDocument a1, java.lang.Long a2) {
		return null;
	}

	public static Object updateBy(com.calnolio.identifiable.database.model.util.PersistentMediaDocument a0, com.calnolio.lisa.doc.html.MediaDocument a1, long a2) {
		return null;
	}

	public static void updateBy(com.calnolio.identifiable.database.model.util.PersistentMediaDocument a0, com.calnolio.lisa.doc.html.MediaDocument a1, int a2) {
	}

	public Object updateBy(com.calnolio.lisa.doc.html.MediaDocument a0, java.lang.Object a1) {
		return null;
	}

	public static Object fromXMLElement(ln.xml.LNElement a0, java.lang.String a1, java.lang.String a2, long a3) {
		return null;
	}

	public static void fillXMLElement(ln.xml.LNElement a0, com.calnolio.identifiable.database.model.util.PersistentMediaDocument a1, java.lang.String a2) {
	}

	public static com.calnolio.identifiable.database.model.util.PersistentMediaDocument fromXMLElement(ln.xml.LNElement a0, java.lang.String a1, Object a2, long a3) {
		return null;
	}

	public static Object fromXMLElement(ln.xml.LNElement a0, java.lang.String a1, Object a2, int a3) {
		return null;
	}

	public Object initByXMLElement(ln.xml.LNElement a0, long a1) {
		return null;
	}
}
