// Stand-in for the maker's library com.calnolio.lisa.widgets: message and question dialogs (error, information, warning, yes/no), shown with JOptionPane.
package com.calnolio.lisa.widgets;

import java.awt.Component;

import javax.swing.JOptionPane;

import ln.base_data.Data;
import ln.ui_x.XComponent;
import ln.ui_x.XWindow;
import ln.ui_x.optionpane.Answer;

public final class LNOptionPane {

	private LNOptionPane() {
	}

	/** The Swing parent of an owner given as window, component, container or context. */
	private static Component parent(Object owner) {
		if (owner instanceof Component) {
			return (Component) owner;
		}
		if (owner instanceof XComponent) {
			XWindow w = ((XComponent) owner).getXWindowOrNull();
			return w instanceof Component ? (Component) w : null;
		}
		if (owner instanceof com.calnolio.lisa.ui.UIContext) {
			XWindow w = ((com.calnolio.lisa.ui.UIContext) owner).getXWindow();
			return w instanceof Component ? (Component) w : null;
		}
		return null;
	}

	private static String text(Object o) {
		return o == null ? "" : String.valueOf(o);
	}

	public static void showErrorMessage(Object owner, Data<?> message) {
		JOptionPane.showMessageDialog(parent(owner), text(message), "", JOptionPane.ERROR_MESSAGE);
	}

	public static void showErrorMessage(Object owner, Data<?> title, Data<?> message) {
		JOptionPane.showMessageDialog(parent(owner), text(message), text(title), JOptionPane.ERROR_MESSAGE);
	}

	public static void showErrorMessage(Object owner, Data<?> title, Object message) {
		JOptionPane.showMessageDialog(parent(owner), text(message), text(title), JOptionPane.ERROR_MESSAGE);
	}

	public static void showErrorMessage(Object owner, String title, Data<?> message) {
		JOptionPane.showMessageDialog(parent(owner), text(message), title, JOptionPane.ERROR_MESSAGE);
	}

	public static void showInformationMessage(Object owner, Data<?> title, Data<?> message) {
		JOptionPane.showMessageDialog(parent(owner), text(message), text(title), JOptionPane.INFORMATION_MESSAGE);
	}

	public static void showInformationMessage(Object owner, String title, Data<?> message) {
		JOptionPane.showMessageDialog(parent(owner), text(message), title, JOptionPane.INFORMATION_MESSAGE);
	}

	public static void showWarningMessage(Object owner, Data<?> title, Data<?> message) {
		JOptionPane.showMessageDialog(parent(owner), text(message), text(title), JOptionPane.WARNING_MESSAGE);
	}

	public static boolean showYesNoDialog(Object owner, Data<?> title, Data<?> question) {
		return JOptionPane.showConfirmDialog(parent(owner), text(question), text(title), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
	}

	public static Answer showYesNoCancelDialog(Object owner, Data<?> title, Data<?> question) {
		int a = JOptionPane.showConfirmDialog(parent(owner), text(question), text(title), JOptionPane.YES_NO_CANCEL_OPTION);
		return a == JOptionPane.YES_OPTION ? Answer.YES : a == JOptionPane.NO_OPTION ? Answer.NO : Answer.CANCEL;
	}
}
