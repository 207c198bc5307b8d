// Stand-in for the maker's library com.calnolio.lisa.doc.htmlmail: a plain stand-in of the UI framework.
package com.calnolio.lisa.doc.htmlmail;

public interface ModelFileProvider  {
}
