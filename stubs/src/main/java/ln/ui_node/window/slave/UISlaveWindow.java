// Stand-in for the maker's library ln.ui_node.window.slave: a plain stand-in of the UI framework.
package ln.ui_node.window.slave;

public class UISlaveWindow  {
}
