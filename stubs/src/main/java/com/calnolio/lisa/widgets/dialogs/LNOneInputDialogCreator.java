// Stand-in for the maker's library com.calnolio.lisa.widgets.dialogs: asks the user for one line of input, checked by a validator.
package com.calnolio.lisa.widgets.dialogs;

import java.awt.Component;

import javax.swing.JOptionPane;

import com.calnolio.lisa.ui.UIContext;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.ui_x.dialog.result.DialogResult;
import ln.ui_x.XWindow;

public final class LNOneInputDialogCreator {

	/** Checks the input; returns the error message, or null or NIL if it is fine. */
	public interface InputValidator {
		UIText validate(String input);

		/** The title of the message that shows a refused input; none of its own by default. */
		default UIText getTitle() {
			return null;
		}
	}

	/** The input the user gave, or cancel. */
	public static class Result extends DialogResult {
		private final String input;

		public Result(boolean canceled, String input) {
			super(canceled);
			this.input = input;
		}

		public String getString() {
			return input;
		}
	}

	private LNOneInputDialogCreator() {
	}

	public static Result showDialog(UIContext context, InputValidator validator, Data<?> title, Data<?> message, Data<?> defaultValue, int width, int height) {
		XWindow w = context == null ? null : context.getXWindow();
		Component parent = w instanceof Component ? (Component) w : null;
		String value = defaultValue == null ? "" : String.valueOf(defaultValue);
		while (true) {
			Object answer = JOptionPane.showInputDialog(parent, String.valueOf(message), String.valueOf(title), JOptionPane.QUESTION_MESSAGE, null, null, value);
			if (answer == null) {
				return new Result(true, null);
			}
			value = answer.toString();
			UIText error = validator == null ? null : validator.validate(value);
			if (error == null || String.valueOf(error).isEmpty()) {
				return new Result(false, value);
			}
			UIText errorTitle = validator.getTitle();
			JOptionPane.showMessageDialog(parent, String.valueOf(error), String.valueOf(errorTitle != null ? errorTitle : title), JOptionPane.ERROR_MESSAGE);
		}
	}
}
