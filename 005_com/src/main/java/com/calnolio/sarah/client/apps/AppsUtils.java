package com.calnolio.sarah.client.apps;

import com.calnolio.common.ide.apps.AppDeploymentClass;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.license.LicenseModule;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.shared.datamodel.app.DefaultProgramTreeDataNode;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.List;
import java.util.Set;

/**
 * Various helper methods for the client side app feature
 */
public class AppsUtils {
	/**
	 * Checks if a certain node is located below the "Other Programs" folder.
	 */
	public static boolean isBelowOtherProgramsFolder(TreeDataNode node) {
		// Walks up the parents to the root. A null node returns false.
		TreeDataNode tmp = node;
		while (tmp != null) {
			// the object id of the "Other Programs" folder is 5102
			if (tmp.getObjectID() == 5102L) {
				return true;
			}
			tmp = tmp.getParent();
		}
		return false;
	}

	/**
	 * Checks if a given tree item corresponds to a blueprint class whose required license module is licensed.
	 * Objects that are no program nodes are always shown.
	 */
	public static boolean showBlueprintClass(Object object) {
		if (object instanceof DefaultProgramTreeDataNode) {
			final Set<LicenseModule> licenseModules = accessBridge().getLicense().getLicenseModules();
	
			final DefaultProgramTreeDataNode node = (DefaultProgramTreeDataNode) object;
			@SuppressWarnings("unchecked")
			final List<AppDeploymentClass> deplClasses = (List<AppDeploymentClass>) node.getUserObject(AppDeploymentClass.class.getName());
			// Nodes marked unlicensed are hidden unless they sit below the "Other Programs"
			// folder. A missing "licensed" entry does not count as unlicensed.
			if (Boolean.FALSE.equals(node.getUserObject("licensed")) && !isBelowOtherProgramsFolder(node)) {
				return false;
			}
			// Shown when any deployment class needs a licensed module. An empty list hides the
			// node.
			for (final AppDeploymentClass adc : deplClasses) {
				if (licenseModules.contains(adc.getRequiredLicenseModule())) {
					return true;
				}
			}
			return false;
		}
		return true;
	}

	private static SarahAccessBridge accessBridge() {
		// The lookup runs inside doPrivileged, so it uses this class's permissions rather than the
		// callers'.
		return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
	}
}
