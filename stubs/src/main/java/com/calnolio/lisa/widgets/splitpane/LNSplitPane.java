// Stand-in for the maker's library com.calnolio.lisa.widgets.splitpane: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.splitpane;

public class LNSplitPane extends javax.swing.JSplitPane {
}
