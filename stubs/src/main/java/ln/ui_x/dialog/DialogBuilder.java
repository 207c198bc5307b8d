// Stand-in for the maker's library ln.ui_x: builds a modal Swing dialog step by step (owner, title, content, callbacks).
package ln.ui_x.dialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.swing.JButton;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.service.xwindowservice.swing.DialogIdUIInitialization;

import ln.base_data.Data;
import ln.base_data.other.Symbol;
import ln.ui_data.geom.Size;
import ln.ui_x.XComponent;
import ln.ui_x.XWindow;

public abstract class DialogBuilder<B extends DialogBuilder<B>> {

	protected Window owner;
	protected Data<?> title;
	protected Component content;
	protected Component focusedComponentOnShow;
	protected JButton defaultButton;
	protected Consumer<Runnable> onShow;
	protected Consumer<Runnable> onCommit;
	protected Consumer<Runnable> onCancel;
	protected Runnable onClose;
	protected Dimension minimumSize;
	protected Dimension preferredSize;
	protected Function<XDialog, Size> minimumSizeFunction;
	protected Color background;
	protected boolean modal = true;
	protected boolean resizable = true;
	protected DialogIdUIInitialization specialUIInitialization;
	protected Data<?> okayButtonText;
	protected Data<?> cancelButtonText;
	protected Symbol okayButtonIcon;
	protected Symbol cancelButtonIcon;
	protected boolean cancelButtonVisible = true;
	protected boolean okayButtonUsable = true;

	public static <T> OKCancelDialogBuilder<T> forOKCancel(UIContext context) {
		return new OKCancelDialogBuilder<T>().owner(context);
	}

	public static DefaultDialogBuilder forSimple(UIContext context) {
		return new DefaultDialogBuilder().owner(context);
	}

	@SuppressWarnings("unchecked")
	protected B self() {
		return (B) this;
	}

	public B owner(UIContext context) {
		return owner(context == null ? null : context.getXWindow());
	}

	public B owner(XWindow window) {
		this.owner = window instanceof Window ? (Window) window : null;
		return self();
	}

	public B owner(XComponent component) {
		return owner(component == null ? null : component.getXWindowOrNull());
	}

	public B okayButtonText(Data<?> text) {
		this.okayButtonText = text;
		return self();
	}

	public B cancelButtonText(Data<?> text) {
		this.cancelButtonText = text;
		return self();
	}

	public B okayButtonIcon(Symbol symbol) {
		this.okayButtonIcon = symbol;
		return self();
	}

	public B cancelButtonIcon(Symbol symbol) {
		this.cancelButtonIcon = symbol;
		return self();
	}

	public B cancelButtonVisible(boolean visible) {
		this.cancelButtonVisible = visible;
		return self();
	}

	public B cancelButtonHidden() {
		return cancelButtonVisible(false);
	}

	public B okayButtonUsable(boolean usable) {
		this.okayButtonUsable = usable;
		return self();
	}

	public B okayButtonDisabled() {
		return okayButtonUsable(false);
	}

	public B title(Data<?> title) {
		this.title = title;
		return self();
	}

	public B content(XComponent content) {
		this.content = (Component) content;
		return self();
	}

	public B focusedComponentOnShow(Component component) {
		this.focusedComponentOnShow = component;
		return self();
	}

	public B defaultButton(JButton button) {
		this.defaultButton = button;
		return self();
	}

	/** A dialog step (show, commit, cancel) that gets the default continuation; not generic, so a raw builder keeps its type. */
	@FunctionalInterface
	public interface Step extends Consumer<Runnable> {
	}

	public B onShow(Step onShow) {
		this.onShow = onShow;
		return self();
	}

	public B onCommit(Step onCommit) {
		this.onCommit = onCommit;
		return self();
	}

	public B onCancel(Step onCancel) {
		this.onCancel = onCancel;
		return self();
	}

	public B onClose(Runnable onClose) {
		this.onClose = onClose;
		return self();
	}

	public B minimumSize(int width, int height) {
		this.minimumSize = new Dimension(width, height);
		return self();
	}

	public B minimumSizeFunction(Function<XDialog, Size> function) {
		this.minimumSizeFunction = function;
		return self();
	}

	public B preferredSize(Size size) {
		this.preferredSize = new Dimension(size.width, size.height);
		return self();
	}

	public B background(Color color) {
		this.background = color;
		return self();
	}

	public B modal(boolean modal) {
		this.modal = modal;
		return self();
	}

	/** The dialog is centred on its owner (or the screen) anyway. */
	public B centerToScreen() {
		return self();
	}

	public B notModal() {
		this.modal = false;
		return self();
	}

	public B disableResize() {
		this.resizable = false;
		return self();
	}

	public B setSpecialUIInitialization(DialogIdUIInitialization initialization) {
		this.specialUIInitialization = initialization;
		return self();
	}

	/** Sets up a dialog with what was given to this builder. */
	protected <D extends XDialog> D init(D dialog) {
		dialog.setTitle(title == null ? "" : String.valueOf(title));
		dialog.setModal(modal);
		dialog.setResizable(resizable);
		dialog.setCallbacks(onShow, onCommit, onCancel, onClose);
		// a content its caller gave a size opens at that size
		Dimension given = content == null ? new Dimension() : content.getSize();
		if (content != null) {
			dialog.setContent(content);
		}
		if (background != null) {
			dialog.getContentPane().setBackground(background);
		}
		if (defaultButton != null) {
			dialog.getRootPane().setDefaultButton(defaultButton);
		}
		dialog.pack();
		// once laid out at their widths, wrapping texts know the height of their lines
		dialog.pack();
		if (given.width > 0 && given.height > 0) {
			dialog.setSize(dialog.getWidth() + given.width - content.getWidth(), dialog.getHeight() + given.height - content.getHeight());
		}
		if (preferredSize != null) {
			dialog.setSize(preferredSize);
		}
		if (minimumSize != null) {
			dialog.setMinimumSize(minimumSize);
		}
		if (minimumSizeFunction != null) {
			Size s = minimumSizeFunction.apply(dialog);
			dialog.setMinimumSize(new Dimension(s.width, s.height));
		}
		dialog.fitToScreen();
		dialog.setLocationRelativeTo(owner);
		if (focusedComponentOnShow != null) {
			Component c = focusedComponentOnShow;
			dialog.addWindowListener(new java.awt.event.WindowAdapter() {
				@Override
				public void windowOpened(java.awt.event.WindowEvent e) {
					c.requestFocusInWindow();
				}
			});
		}
		return dialog;
	}

	public abstract XDialog create();
}
