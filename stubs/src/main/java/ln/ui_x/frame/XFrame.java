// Stand-in for the maker's library ln.ui_x: a Swing frame of the UI.
package ln.ui_x.frame;

import javax.swing.JFrame;

import ln.base_data.Data;
import ln.base_data.text.Text;
import ln.ui_x.XWindow;

public class XFrame extends JFrame implements XWindow {

	private Data<?> titleData = Text.NIL;

	public void setTitleData(Data<?> titleData) {
		this.titleData = titleData;
		setTitle(titleData == null ? "" : String.valueOf(titleData));
	}

	public Data<?> getTitleData() {
		return titleData;
	}

	/** The Swing frame behind this window. */
	public JFrame getDelegate() {
		return this;
	}

	public void close() {
		setVisible(false);
		dispose();
	}

	public void centerToScreen() {
		setLocationRelativeTo(null);
	}
}
