// Stand-in for the maker's library com.calnolio.lisa.doc: base of the blocks of a media document (paragraphs, lists, tables).
package com.calnolio.lisa.doc.html;

public abstract class MediaBlock implements java.io.Serializable {
}
