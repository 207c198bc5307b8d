// Stand-in for the maker's library com.calnolio.lisa.widgets.util: helpers of the Swing UI: event thread, ancestors, radio groups, usability, images.
package com.calnolio.lisa.widgets.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.imageio.ImageIO;
import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.lisa.applicationframe.UIContainer;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.button.LNRadioButton;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.ui_x.XWindow;
import ln.ui_x.dialog.XDialog;

public final class LNSwingUtilities {

	private LNSwingUtilities() {
	}

	public static boolean isEventDispatchThread() {
		return SwingUtilities.isEventDispatchThread();
	}

	public static void invokeLater(Runnable runnable) {
		SwingUtilities.invokeLater(runnable);
	}

	/** Runs on the event thread and waits; runs at once if this is the event thread. */
	public static void invokeAndWait(Runnable runnable) throws InterruptedException, InvocationTargetException {
		if (SwingUtilities.isEventDispatchThread()) {
			runnable.run();
		} else {
			SwingUtilities.invokeAndWait(runnable);
		}
	}

	public static XDialog getXDialogAncestorOrNull(Component component) {
		Component c = component;
		while (c != null && !(c instanceof XDialog)) {
			c = c.getParent();
		}
		return (XDialog) c;
	}

	public static XDialog getXDialogAncestor(Component component) {
		XDialog d = getXDialogAncestorOrNull(component);
		if (d == null) {
			throw new IllegalStateException("component is not inside a dialog");
		}
		return d;
	}

	public static UIContainer getUiContainerAncestor(Component component) {
		return (UIContainer) SwingUtilities.getAncestorOfClass(UIContainer.class, component);
	}

	public static void groupRadioButtons(LNRadioButton... buttons) {
		ButtonGroup group = new ButtonGroup();
		for (LNRadioButton b : buttons) {
			group.add(b);
		}
	}

	/** Sets the usable state of the container's children; the callback answers the state each one gets. */
	public static void updateUsability(Container container, Usable.Callback callback, boolean usable) {
		for (Component c : container.getComponents()) {
			if (c instanceof Usable) {
				((Usable) c).setUsable(callback == null ? usable : callback.shouldSetUsable((Usable) c, usable));
			} else if (c instanceof Container && ((Container) c).getComponentCount() > 0) {
				updateUsability((Container) c, callback, usable);
			} else {
				c.setEnabled(usable);
			}
		}
	}

	public static void validateAndRepaint(Component component) {
		component.revalidate();
		component.repaint();
	}

	public static boolean isModifierDown(MouseEvent e) {
		return (e.getModifiersEx() & (InputEvent.CTRL_DOWN_MASK | InputEvent.META_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK)) != 0;
	}

	/** The image in the file; a file that holds no readable image is an IOException. */
	public static java.awt.image.BufferedImage createValidImage(File file) throws IOException {
		java.awt.image.BufferedImage image = ImageIO.read(file);
		if (image == null) {
			throw new IOException("No image: " + file);
		}
		return image;
	}

	/** Puts the new frame where the old one was. */
	public static void ensureCorrectAppFrameBounds(XWindow oldWindow, XWindow newWindow) {
		if (oldWindow instanceof Component && newWindow instanceof Component) {
			Rectangle r = ((Component) oldWindow).getBounds();
			((Component) newWindow).setBounds(r);
		}
	}

	/** Asks the user for a new name; null if cancelled. An empty answer is refused, as the creation dialogs do, and the query stays open. */
	public static String queryNewName(UIContext context, String defaultName, Data<?> title) {
		XWindow w = context == null ? null : context.getXWindow();
		Object answer = defaultName;
		while (true) {
			answer = JOptionPane.showInputDialog(w instanceof Component ? (Component) w : null, null, title == null ? "" : String.valueOf(title),
					JOptionPane.QUESTION_MESSAGE, null, null, answer);
			if (answer == null || !answer.toString().isEmpty()) {
				return answer == null ? null : answer.toString();
			}
			LNOptionPane.showErrorMessage(w, title, UIText.DE("Bitte geben Sie einen Namen ein!"));
		}
	}

	/** Ends the edit in progress in the section's detail panel. */
	public static void commitChanges(DOMExplorerDetailSection section) {
		java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().clearGlobalFocusOwner();
		section.commitChanges();
	}
}
