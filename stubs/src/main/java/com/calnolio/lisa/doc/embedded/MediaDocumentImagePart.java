// Stand-in for the maker's library com.calnolio.lisa.doc: the type MediaDocumentImagePart, which the project only names (no member of it is called).
package com.calnolio.lisa.doc.embedded;

public class MediaDocumentImagePart  {
}
