// Stand-in for the maker's library com.calnolio.lisa.applicationframe.section.explorer: a plain stand-in of the UI framework.
package com.calnolio.lisa.applicationframe.section.explorer;

public abstract class AbstractExplorerHeaderPanel extends javax.swing.JPanel {
}
