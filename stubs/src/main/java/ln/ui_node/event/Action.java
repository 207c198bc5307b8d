// Stand-in for the maker's library ln.ui_node: the type Action of the UI node toolkit, which the project only names (no member of it is called).
package ln.ui_node.event;

public class Action  {
}
