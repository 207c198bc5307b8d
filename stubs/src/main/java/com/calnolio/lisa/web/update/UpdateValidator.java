// Stand-in for the maker's library com.calnolio.lisa.web: checks whether an update to a version is allowed (at most one major release ahead, LTS rules) and, with a window, asks the user.
package com.calnolio.lisa.web.update;

import java.awt.Component;

import javax.swing.JOptionPane;

import com.calnolio.lisa.spi.VersionService;
import com.calnolio.lisa.util.SoftwareVersion;
import ln.ui_x.XWindow;

public class UpdateValidator {

	private final XWindow window;
	private final SoftwareVersion updateVersion;

	public UpdateValidator(SoftwareVersion updateVersion) {
		this(null, updateVersion);
	}

	public UpdateValidator(XWindow window, SoftwareVersion updateVersion) {
		this.window = window;
		this.updateVersion = updateVersion;
	}

	public static ln.base_data.i18n.UITextBlock getInvalidImportString(SoftwareVersion version) {
		return ln.base_data.i18n.UITextBlock.textDE("Die Daten wurden mit Version %1 geschrieben und können nicht in Version %2 importiert werden.")
				.param("%1", ln.base_data.text.Text.safeValueOf(String.valueOf(version)))
				.param("%2", ln.base_data.text.Text.safeValueOf(String.valueOf(VersionService.getSoftwareVersion())))
				.build();
	}

	/** At most one major release ahead; with a window the user confirms the update. */
	public boolean validateIfUpdateIsPossibleAndWanted() {
		SoftwareVersion current = VersionService.getSoftwareVersion();
		if (updateVersion.getMajorVersion() - current.getMajorVersion() > 1) {
			return false;
		}
		if (window == null) {
			return true;
		}
		return JOptionPane.showConfirmDialog(window instanceof Component ? (Component) window : null,
				"Soll die Software von Version " + current.getReleaseLabel() + " auf Version " + updateVersion.getReleaseLabel()
						+ " aktualisiert werden?",
				"Software-Update", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
	}

	/** From an LTS release only to an LTS release or within the same major.minor line. */
	public boolean validateLTSUpdateRules() {
		SoftwareVersion current = VersionService.getSoftwareVersion();
		if (!current.isLTSRelease() || updateVersion.isLTSRelease()) {
			return true;
		}
		return current.getMajorVersion() == updateVersion.getMajorVersion() && current.getMinorVersion() == updateVersion.getMinorVersion();
	}
}
