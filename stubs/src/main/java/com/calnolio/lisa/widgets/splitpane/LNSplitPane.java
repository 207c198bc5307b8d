// Stand-in for the maker's library com.calnolio.lisa.widgets: a Swing split pane.
package com.calnolio.lisa.widgets.splitpane;

public class LNSplitPane extends javax.swing.JSplitPane {
}
