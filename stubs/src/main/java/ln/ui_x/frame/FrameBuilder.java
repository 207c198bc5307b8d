// Stand-in for the maker's library ln.ui_x.frame: a plain stand-in of the UI framework.
package ln.ui_x.frame;

public class FrameBuilder  {

	public Object create() {
		return null;
	}

	public FrameBuilder exitOnClose() {
		return this;
	}

	public Object title(ln.base_data.text.Text a) {
		return null;
	}
}
