// Stand-in for the maker's library ln.ui_node: the type UISlaveWindow, which the project only names (no member of it is called).
package ln.ui_node.window.slave;

public class UISlaveWindow  {
}
