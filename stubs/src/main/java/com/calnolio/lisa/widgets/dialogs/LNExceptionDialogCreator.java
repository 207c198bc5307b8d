// Stand-in for the maker's library com.calnolio.lisa.widgets.dialogs: shows an error message (title, message, exception details) in a dialog.
package com.calnolio.lisa.widgets.dialogs;

import java.awt.Component;
import java.awt.Window;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import com.calnolio.lisa.ui.UIContext;

import ln.base_data.Data;
import ln.ui_x.XWindow;

public class LNExceptionDialogCreator {

	public static final int TYPE_ERROR = 0;
	public static final int TYPE_WARNING = 1;
	public static final int TYPE_RETRY = 2;

	private final UIContext uiContext;
	private Data<?> title;
	private Data<?> message;
	private Throwable throwable;
	private XWindow owner;
	private int type = TYPE_ERROR;
	private Data<?> cancelButtonText;

	public LNExceptionDialogCreator(UIContext uiContext, Data<?> title, Data<?> message, Throwable throwable) {
		this.uiContext = uiContext;
		this.title = title;
		this.message = message;
		this.throwable = throwable;
	}

	public UIContext getUiContext() {
		return uiContext;
	}

	public static LNExceptionDialogCreator newDialog(UIContext uiContext) {
		return new LNExceptionDialogCreator(uiContext, null, null, null);
	}

	public LNExceptionDialogCreator withTitle(Data<?> title) {
		this.title = title;
		return this;
	}

	public LNExceptionDialogCreator withMessage(Data<?> message) {
		this.message = message;
		return this;
	}

	public LNExceptionDialogCreator withThrowable(Throwable throwable) {
		this.throwable = throwable;
		return this;
	}

	public LNExceptionDialogCreator withOwner(XWindow owner) {
		this.owner = owner;
		return this;
	}

	public LNExceptionDialogCreator withOwner(ln.ui_x.XComponent owner) {
		this.owner = owner == null ? null : owner.getXWindowOrNull();
		return this;
	}

	private boolean applicationModal;

	public LNExceptionDialogCreator withApplicationModality(boolean applicationModal) {
		this.applicationModal = applicationModal;
		return this;
	}

	public LNExceptionDialogCreator withType(int type) {
		this.type = type;
		return this;
	}

	public LNExceptionDialogCreator withCancelButtonText(Data<?> text) {
		this.cancelButtonText = text;
		return this;
	}

	/** Shows the dialog over the given window and waits. */
	public void showXDialog(XWindow owner, UIContext uiContext) {
		withOwner(owner);
		show();
	}

	/** Shows the dialog and waits; true if the user chose the cancel button (retry dialogs only). */
	public boolean show() {
		XWindow w = owner != null ? owner : (uiContext == null ? null : uiContext.getXWindow());
		Component parent = w instanceof Window ? (Window) w : null;
		StringBuilder text = new StringBuilder(message == null ? "" : String.valueOf(message));
		if (text.length() == 0 && throwable != null) {
			// without a message of its own the dialog leads with the exception's, the details below
			text.append(ln.base_data.exception.LNException.getTargetMessageData(throwable));
		}
		Object content = text.toString();
		if (throwable != null) {
			StringWriter sw = new StringWriter();
			throwable.printStackTrace(new PrintWriter(sw));
			JTextArea details = new JTextArea(sw.toString(), 10, 60);
			details.setEditable(false);
			content = new Object[] {text.toString(), new JScrollPane(details)};
		}
		String t = title == null ? "" : String.valueOf(title);
		if (type == TYPE_RETRY && cancelButtonText != null) {
			Object[] options = {"OK", String.valueOf(cancelButtonText)};
			return JOptionPane.showOptionDialog(parent, content, t, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, options, options[0]) == 1;
		}
		JOptionPane.showMessageDialog(parent, content, t, type == TYPE_WARNING ? JOptionPane.WARNING_MESSAGE : JOptionPane.ERROR_MESSAGE);
		return false;
	}
}
