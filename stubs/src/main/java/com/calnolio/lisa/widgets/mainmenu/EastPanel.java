// Stand-in for the maker's library com.calnolio.lisa.widgets.mainmenu: a panel showing the logo, software version and licence of its info provider.
package com.calnolio.lisa.widgets.mainmenu;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import com.calnolio.lisa.license.License;
import com.calnolio.lisa.license.activation.LicensingState;
import com.calnolio.lisa.util.SoftwareVersion;

import jvm.ui_svg.resources.ImageX;

public class EastPanel extends JPanel {

	private final PanelInfoProvider provider;

	public EastPanel(Object provider) {
		this.provider = provider instanceof PanelInfoProvider ? (PanelInfoProvider) provider : null;
		setOpaque(false);
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	}

	/** Fills the panel anew from the provider's present values. */
	public void updateGUI() {
		removeAll();
		if (provider != null) {
			ImageX logo = provider.getLogoImage();
			if (logo != null) {
				add(new JLabel(new ImageIcon(logo.getImage(48))));
			}
			SoftwareVersion version = provider.getSoftwareVersion();
			if (version != null) {
				add(new JLabel("Version " + version));
			}
			License license = provider.getLicense();
			if (license != null) {
				add(new JLabel(license.isLicenseInvalid() ? "Keine gültige Lizenz" : String.valueOf(license.getLicenseType())));
				if (license.getLicenseOwner() != null && !license.getLicenseOwner().isNIL()) {
					add(new JLabel(String.valueOf(license.getLicenseOwner())));
				}
			}
			LicensingState state = provider.getLicensingState();
			if (state != null) {
				add(new JLabel(String.valueOf(state.getUiText())));
			}
		}
		revalidate();
		repaint();
	}
}
