// Stand-in for the maker's library ln.ui_node.event: a plain stand-in of the UI framework.
package ln.ui_node.event;

public class Action  {
}
