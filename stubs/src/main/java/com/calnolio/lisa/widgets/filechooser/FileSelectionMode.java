// Stand-in for the maker's library com.calnolio.lisa.widgets.filechooser: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.filechooser;

public class FileSelectionMode  {
}
