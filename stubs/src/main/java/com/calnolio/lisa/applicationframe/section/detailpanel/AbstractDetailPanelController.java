// Stand-in for the maker's library com.calnolio.lisa.applicationframe: a detail panel controller, writable where it asks no permission for editing or the user may write, with no model set-up.
package com.calnolio.lisa.applicationframe.section.detailpanel;

import com.calnolio.permission.SecurityManager;
import com.calnolio.permission.UserSecurityManager;

public abstract class AbstractDetailPanelController implements DetailPanelController {

	/**
	 * Writable where the controller asks no permission for editing (a favourite's getFolderEditingPermission gives
	 * none); else as the logged-in user may write, which is a tree's write right: an observer's (or a read-only
	 * access's) panels only show.
	 */
	@Override
	public boolean hasWritePermission() {
		SecurityManager securityManager = SecurityManager.getIfPresent();
		boolean mayWrite = !(securityManager instanceof UserSecurityManager) || ((UserSecurityManager) securityManager).mayWrite();
		for (Class<?> type = getClass(); type != AbstractDetailPanelController.class; type = type.getSuperclass()) {
			try {
				java.lang.reflect.Method asked = type.getDeclaredMethod("getFolderEditingPermission", Object.class);
				asked.setAccessible(true);
				return mayWrite || asked.invoke(this, (Object) null) == null;
			} catch (NoSuchMethodException e) {
				// the controller's superclass may ask it
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		return mayWrite;
	}

	@Override
	public void configureDPSectionModel(DPSectionModel model, boolean explorerExpected) {
	}
}
