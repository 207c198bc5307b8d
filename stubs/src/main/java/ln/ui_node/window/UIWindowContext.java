// Stand-in for the maker's library ln.ui_node: the context of a window of the UI node toolkit, made with its application and data format source; nothing asks it for them, so it keeps neither.
package ln.ui_node.window;

public class UIWindowContext  {

	public UIWindowContext(ln.ui_node.UIApplication application, Object dataFormatSource) {
	}
}
