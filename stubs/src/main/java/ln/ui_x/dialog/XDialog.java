// Stand-in for the maker's library ln.ui_x: a Swing dialog that runs its builder's show, commit, cancel and close callbacks; the show callback runs before the dialog shows.
package ln.ui_x.dialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.function.Consumer;

import javax.swing.JDialog;

import ln.base_data.Data;
import ln.base_data.text.Text;
import ln.ui_x.XWindow;

public class XDialog extends JDialog implements XWindow {

	private Consumer<Runnable> onShow;
	private Consumer<Runnable> onCommit;
	private Consumer<Runnable> onCancel;
	private Runnable onClose;
	private boolean canceled = true;

	public XDialog(Window owner) {
		super(owner);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		getContentPane().setLayout(new BorderLayout());
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				cancel();
			}
		});
	}

	/** The show step (if any) runs first and shows the dialog by running the given continuation; what it prepared gets room. */
	@Override
	@SuppressWarnings("deprecation")
	public void show() {
		if (onShow == null || isVisible()) {
			super.show();
			return;
		}
		onShow.accept(() -> {
			java.awt.Dimension size = getSize();
			pack();
			setSize(Math.max(size.width, getWidth()), Math.max(size.height, getHeight()));
			fitToScreen();
			setLocationRelativeTo(getOwner());
			super.show();
		});
	}

	/** No larger than the screen it shows on, less the screen's panels. */
	void fitToScreen() {
		java.awt.Rectangle screen = getGraphicsConfiguration().getBounds();
		java.awt.Insets panels = getToolkit().getScreenInsets(getGraphicsConfiguration());
		setSize(Math.min(getWidth(), screen.width - panels.left - panels.right), Math.min(getHeight(), screen.height - panels.top - panels.bottom));
	}

	void setCallbacks(Consumer<Runnable> onShow, Consumer<Runnable> onCommit, Consumer<Runnable> onCancel, Runnable onClose) {
		this.onShow = onShow;
		this.onCommit = onCommit;
		this.onCancel = onCancel;
		this.onClose = onClose;
	}

	void setContent(Component content) {
		getContentPane().add(content, BorderLayout.CENTER);
	}

	public void setTitleData(Data<?> title) {
		setTitle(title == null ? "" : String.valueOf(title));
	}

	public Data<?> getTitleData() {
		return Text.valueOf(getTitle());
	}

	/** The user confirmed: the commit callback decides (by running the given closer) whether the dialog closes. */
	public void commit() {
		Runnable closer = () -> {
			canceled = false;
			close();
		};
		if (onCommit != null) {
			onCommit.accept(closer);
		} else {
			closer.run();
		}
	}

	/** The user cancelled; returns whether the dialog closed. */
	public boolean cancel() {
		boolean[] closed = new boolean[1];
		Runnable closer = () -> {
			canceled = true;
			closed[0] = true;
			close();
		};
		if (onCancel != null) {
			onCancel.accept(closer);
		} else {
			closer.run();
		}
		return closed[0];
	}

	public void close() {
		setVisible(false);
		dispose();
		if (onClose != null) {
			onClose.run();
		}
	}

	public boolean isCanceled() {
		return canceled;
	}
}
