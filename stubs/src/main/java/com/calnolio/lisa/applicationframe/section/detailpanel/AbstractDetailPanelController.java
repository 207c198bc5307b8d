// Stand-in for the maker's library com.calnolio.lisa.applicationframe: a detail panel controller, writable when the user may write, with no model set-up.
package com.calnolio.lisa.applicationframe.section.detailpanel;

import com.calnolio.permission.SecurityManager;
import com.calnolio.permission.UserSecurityManager;

public abstract class AbstractDetailPanelController implements DetailPanelController {

	/** The logged-in user's write permission: an observer's (or a read-only access's) panels only show. */
	@Override
	public boolean hasWritePermission() {
		SecurityManager securityManager = SecurityManager.getIfPresent();
		return !(securityManager instanceof UserSecurityManager) || ((UserSecurityManager) securityManager).mayWrite();
	}

	@Override
	public void configureDPSectionModel(DPSectionModel model, boolean explorerExpected) {
	}
}
