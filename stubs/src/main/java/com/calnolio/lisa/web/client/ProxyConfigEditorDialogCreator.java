// Stand-in for the maker's library com.calnolio.lisa.web: shows a ProxyConfigEditor in a modal OK/Cancel dialog; the result holds the edited config under "proxyConfig".
package com.calnolio.lisa.web.client;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.io.IOException;

import javax.swing.JOptionPane;

import com.calnolio.lib.platform.BrowserSettings;
import com.calnolio.lisa.applicationframe.UIContainer;
import com.calnolio.lisa.ui.UIContext;

import ln.ui_x.dialog.result.ResultMap;

public final class ProxyConfigEditorDialogCreator {

	public static final String PROXY_CONFIG_KEY = "proxyConfig";

	/** The answer of the dialog: canceled, or the edited (validated) config. */
	public static final class Result extends ResultMap<Object> {

		private final boolean canceled;
		private final ProxyConfig proxyConfig;

		Result(boolean canceled, ProxyConfig proxyConfig) {
			this.canceled = canceled;
			this.proxyConfig = proxyConfig;
			set(PROXY_CONFIG_KEY, proxyConfig);
		}

		@Override
		public boolean wasDialogCanceled() {
			return canceled;
		}

		public ProxyConfig getProxyConfig() {
			return proxyConfig;
		}
	}

	private ProxyConfigEditorDialogCreator() {
	}

	/**
	 * Lets the user edit {@code current}. Without a display the dialog counts as canceled. An entry that
	 * ProxyConfig.validate refuses is shown as an error and the dialog opens again.
	 */
	public static Result showDialog(UIContainer uiContainer, UIContext uiContext, BrowserSettings browserSettings, ProxyConfig current) {
		if (GraphicsEnvironment.isHeadless()) {
			return new Result(true, current);
		}
		ProxyConfigEditor editor = ProxyConfigEditor.createProxyConfigEditor(browserSettings, current);
		Component parent = uiContainer instanceof Component ? (Component) uiContainer
				: uiContext != null && uiContext.getXWindow() instanceof Component ? (Component) uiContext.getXWindow() : null;
		while (true) {
			int answer = JOptionPane.showConfirmDialog(parent, editor, "Proxy-Einstellungen", JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.PLAIN_MESSAGE);
			if (answer != JOptionPane.OK_OPTION) {
				return new Result(true, current);
			}
			ProxyConfig edited = editor.getProxyConfig();
			try {
				edited.validate();
				return new Result(false, edited);
			} catch (IOException e) {
				JOptionPane.showMessageDialog(parent, e.getMessage(), "Proxy-Einstellungen", JOptionPane.ERROR_MESSAGE);
			}
		}
	}
}
