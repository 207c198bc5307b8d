// Stand-in for the maker's library com.calnolio.lisa.useraction: user actions every program of the framework offers (info, open link, close frame, log analyzer).
package com.calnolio.lisa.useraction;

import java.awt.Desktop;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.URI;

import javax.swing.JOptionPane;

import com.calnolio.lisa.applicationframe.UIContainer;
import com.calnolio.lisa.license.License;
import com.calnolio.lisa.license.LicenseInfoDialogCreator;
import com.calnolio.lisa.license.activation.LicensingState;
import com.calnolio.lisa.ui.UIContext;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

public final class LisaUserActions {

	private LisaUserActions() {
	}

	/** Shows the program's licence information. */
	public static class InfoUserAction extends AbstractUserAction {
		private final License license;
		private final LicensingState licensingState;
		private final LicenseInfoDialogCreator.AdditionalPanelProvider additionalPanelProvider;

		public InfoUserAction(UIContext context, License license, LicensingState licensingState, LicenseInfoDialogCreator.AdditionalPanelProvider additionalPanelProvider) {
			super(context, UIText.DE("Info"));
			this.license = license;
			this.licensingState = licensingState;
			this.additionalPanelProvider = additionalPanelProvider;
		}

		/** The program's version, the licence's owner, numbers, type, term and state, then the caller's panel. */
		@Override
		protected void doExecute(ActionEvent e) {
			UIContext c = getUIContext();
			Window owner = c != null && c.getXWindow() instanceof Window ? (Window) c.getXWindow() : null;
			javax.swing.JPanel panel = new javax.swing.JPanel(new java.awt.GridLayout(0, 2, 12, 4));
			String[][] rows = { { "Version", String.valueOf(com.calnolio.lisa.spi.VersionService.getSoftwareVersion()) },
					{ "Lizenznehmer", license == null ? "" : show(license.getLicenseOwner()) },
					{ "Kundennummer", license == null ? "" : show(license.getCustomerID()) },
					{ "Seriennummer", license == null ? "" : show(license.getSerialID()) },
					{ "Lizenzart", license == null ? "" : show(license.getLicenseType()) },
					{ "Gültig von", license == null ? "" : show(license.getValidFrom().getDate()) },
					{ "Gültig bis", license == null ? "" : show(license.getValidTo().getDate()) },
					{ "Status", licensingState == null ? "" : show(licensingState.getUiText()) } };
			for (String[] row : rows) {
				panel.add(new javax.swing.JLabel(row[0] + ":"));
				panel.add(new javax.swing.JLabel(row[1]));
			}
			javax.swing.JPanel content = new javax.swing.JPanel(new java.awt.BorderLayout(0, 8));
			content.add(panel, java.awt.BorderLayout.CENTER);
			if (additionalPanelProvider != null) {
				content.add(additionalPanelProvider.createAdditionalComponent(c), java.awt.BorderLayout.SOUTH);
			}
			JOptionPane.showMessageDialog(owner, content, "Info", JOptionPane.INFORMATION_MESSAGE);
		}

		private static String show(Object value) {
			return ln.base_data.locale.DisplayDataFormatContextManager.toDisplayString(value);
		}
	}

	/** Opens a link in the browser. */
	public static class OpenHyperlinkUserAction extends AbstractUserAction {
		private final String url;

		public OpenHyperlinkUserAction(UIContext context, String url) {
			super(context, Text.valueOf(url));
			this.url = url;
		}

		@Override
		protected void doExecute(ActionEvent e) {
			try {
				Desktop.getDesktop().browse(URI.create(url));
			} catch (IOException | UnsupportedOperationException ex) {
				// no browser to open the link in
			}
		}
	}

	/** Closes the window of an application container. */
	public static class CloseApplicationFrameUserAction extends AbstractUserAction {
		private final UIContainer container;

		public CloseApplicationFrameUserAction(UIContainer container) {
			super(container == null ? null : container.getUIContext(), UIText.DE("Schließen"));
			this.container = container;
		}

		@Override
		protected void doExecute(ActionEvent e) {
			if (container != null && container.getXWindow() != null) {
				container.getXWindow().dispose();
			}
		}
	}

	/** Opens the log analyzer. */
	public static class ShowLogAnalyzerUserAction extends AbstractUserAction {
		public static final boolean ENABLED = false;

		public ShowLogAnalyzerUserAction(UIContext context, Data<?> title) {
			super(context, title);
		}
	}
}
