// Stand-in for the maker's library com.calnolio.lisa.widgets.mainmenu: what the east panel shows (logo, version, licence); each part may be left out.
package com.calnolio.lisa.widgets.mainmenu;

import com.calnolio.lisa.license.License;
import com.calnolio.lisa.license.activation.LicensingState;
import com.calnolio.lisa.util.SoftwareVersion;

import jvm.ui_svg.resources.ImageX;

public interface PanelInfoProvider {

	default ImageX getLogoImage() {
		return null;
	}

	default License getLicense() {
		return null;
	}

	default LicensingState getLicensingState() {
		return null;
	}

	default SoftwareVersion getSoftwareVersion() {
		return null;
	}

	default boolean showCopyrightLabel() {
		return false;
	}
}
