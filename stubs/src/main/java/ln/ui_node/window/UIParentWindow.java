// Stand-in for the maker's library ln.ui_node.window: a window that shows child windows.
package ln.ui_node.window;

import java.util.Set;

import ln.ui_node.window.slave.UISlaveWindow;

public interface UIParentWindow extends UIWindow {

	Set<UIWindow> getChildren();

	void showChildren(UISlaveWindow child);

	void hideChildren(UISlaveWindow child);

	void hideAllChildren();
}
