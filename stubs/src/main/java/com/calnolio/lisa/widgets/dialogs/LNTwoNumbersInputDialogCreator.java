// Stand-in for the maker's library com.calnolio.lisa.widgets.dialogs: a dialog asking for two numbers (e.g. width and height) within bounds.
package com.calnolio.lisa.widgets.dialogs;

import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import com.calnolio.lisa.ui.UIContext;

import ln.base_data.i18n.UIText;
import ln.ui_data.geom.Bounds;
import ln.ui_x.dialog.result.DialogResult;

public class LNTwoNumbersInputDialogCreator  {

	public static class Result extends DialogResult {
		private final int width;
		private final int height;

		public Result(boolean dialogCanceled, int width, int height) {
			super(dialogCanceled);
			this.width = width;
			this.height = height;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}
	}

	/** The bounds give the smallest values (x, y) and the largest (width, height). */
	public static Result showDialog(UIContext context, UIText title, UIText firstLabel, int firstValue, UIText secondLabel, int secondValue, Bounds bounds) {
		SpinnerNumberModel first = new SpinnerNumberModel(clamp(firstValue, bounds.x, bounds.width), bounds.x, bounds.width, 1);
		SpinnerNumberModel second = new SpinnerNumberModel(clamp(secondValue, bounds.y, bounds.height), bounds.y, bounds.height, 1);
		JPanel panel = new JPanel(new GridLayout(2, 2, 6, 6));
		panel.add(new JLabel(String.valueOf(firstLabel)));
		panel.add(new JSpinner(first));
		panel.add(new JLabel(String.valueOf(secondLabel)));
		panel.add(new JSpinner(second));
		Component owner = context != null && context.getXWindow() instanceof Component ? (Component) context.getXWindow() : null;
		int answer = JOptionPane.showConfirmDialog(owner, panel, String.valueOf(title), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		return new Result(answer != JOptionPane.OK_OPTION, first.getNumber().intValue(), second.getNumber().intValue());
	}

	private static int clamp(int value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}
}
