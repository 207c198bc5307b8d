// Stand-in for the maker's library ln.ui_x: builds an application frame (title, symbol, what closing does).
package ln.ui_x.frame;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.function.Predicate;

import javax.swing.WindowConstants;

import ln.base_data.Data;
import ln.base_data.other.Symbol;

public class FrameBuilder {

	private Data<?> title;
	private Symbol symbol;
	private boolean exitOnClose;
	private Predicate<XFrame> confirmClose;

	public FrameBuilder title(Data<?> title) {
		this.title = title;
		return this;
	}

	public FrameBuilder symbol(Symbol symbol) {
		this.symbol = symbol;
		return this;
	}

	public FrameBuilder exitOnClose() {
		this.exitOnClose = true;
		return this;
	}

	/** Closing asks the predicate first; the frame closes only if it answers true. */
	public FrameBuilder confirmClose(Predicate<XFrame> confirmClose) {
		this.confirmClose = confirmClose;
		return this;
	}

	public XFrame create() {
		XFrame frame = new XFrame();
		if (title != null) {
			frame.setTitleData(title);
		}
		frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				if (confirmClose == null || confirmClose.test(frame)) {
					frame.dispose();
					if (exitOnClose) {
						System.exit(0);
					}
				}
			}
		});
		return frame;
	}
}
