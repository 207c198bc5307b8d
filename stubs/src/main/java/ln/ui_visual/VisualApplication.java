// Stand-in for the maker's library ln.ui_visual: the visual application: its frames, active window and clipboard.
package ln.ui_visual;

import java.util.List;

import ln.base_binding.object.ObjectProperty;
import ln.ui_clipboard.api.Clipboard;
import ln.ui_node.window.UIWindow;
import ln.ui_node.window.master.UIFrame;

public interface VisualApplication extends ln.ui_node.UIApplication {

	void start();

	Clipboard getClipboard();

	void registerFrame(UIFrame frame);

	void deregisterFrame(UIFrame frame);

	List<UIFrame> getRegisteredFrames();

	ObjectProperty<UIWindow> propActiveWindow();
}
