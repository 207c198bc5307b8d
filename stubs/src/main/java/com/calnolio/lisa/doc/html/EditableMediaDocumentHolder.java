// Stand-in for the maker's library com.calnolio.lisa.doc: the marker interface of an object whose media document can be edited; it has no members.
package com.calnolio.lisa.doc.html;

public interface EditableMediaDocumentHolder  {
}
