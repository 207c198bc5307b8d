/*
 * Chooses which detail-panel sections to show for the selected tree node, based on the node's
 * "defaultUserObject". Integer values pick one section from a fixed table, model session keys and
 * model keys pick their own sections, and anything else shows no section.
 */
package com.calnolio.sarah.admin;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.applicationframe.section.detailpanel.AbstractDetailPanelController;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.sarah.admin.authentication.AuthenticationConfigDPSection;
import com.calnolio.sarah.admin.database.DatabaseDPSection;
import com.calnolio.sarah.admin.database.DatabaseManagerStatusDPSection;
import com.calnolio.sarah.admin.database.DatabaseOverviewDPSection;
import com.calnolio.sarah.admin.eric.EricServiceConfigDPSection;
import com.calnolio.sarah.admin.license.LicenseConfigDPSection;
import com.calnolio.sarah.admin.systemsettings.SystemSettingsDPSection;
import com.calnolio.sarah.admin.taskmanagement.TaskManagementDPSection;
import com.calnolio.sarah.shared.misc.ModelSessionKey;

import java.util.Collections;
import java.util.List;

import ln.imdb.string.ModelKey;

public class SarahAdminClientDetailPanelController extends AbstractDetailPanelController {
    @Override
    public List<Class<? extends DPSection>> getCurrentDPSectionClassList(Object currDefaultUserObject) {
        TreeDataNode treeDataNode = (TreeDataNode) currDefaultUserObject;
        // A node without a "defaultUserObject" entry shows no sections.
        if (treeDataNode == null || treeDataNode.getUserObject("defaultUserObject") == null)
            return Collections.emptyList();

        if (treeDataNode.getUserObject("defaultUserObject") instanceof Integer) {
            // Each listed number maps to exactly one section class; for example, 13 returns a
            // single-element list holding TaskManagementDPSection.
            switch ((Integer) treeDataNode.getUserObject("defaultUserObject")) {
                case 31:
                    return Collections.singletonList(SystemSettingsDPSection.class);
                case 20:
                    return Collections.singletonList(EMailAccountConfigDPSection.class);
                case 18:
                    return Collections.singletonList(PortsConfigDPSection.class);
                case 19:
                    return Collections.singletonList(LNLPApplicationsConfigDPSection.class);
                case 33:
                    return Collections.singletonList(ServerCustomerProgramFileConfigDPSection.class);
                case 17:
                    return Collections.singletonList(FileServerConfigDPSection.class);
                case 14:
                    return Collections.singletonList(ProxyServerConfigDPSection.class);
                case 37:
                    return Collections.singletonList(IMDBDirectoryDPSection.class);
                case 30:
                    return Collections.singletonList(PostUpdateConfigDPSection.class);
                case 26:
                    return Collections.singletonList(UpdateServerConfigDPSection.class);
                case 29:
                    return Collections.singletonList(EricServiceConfigDPSection.class);
                case 38:
                    return Collections.singletonList(WebServicesConfigDPSection.class);
                case 34:
                    return Collections.singletonList(LicenseServerConfigDPSection.class);
                case 8:
                    return Collections.singletonList(LicenseConfigDPSection.class);
                case 21:
                    return Collections.singletonList(AuthenticationConfigDPSection.class);
                case 28:
                    return Collections.singletonList(DatabaseOverviewDPSection.class);
                case 23:
                    return Collections.singletonList(DatabaseManagerStatusDPSection.class);
                case 13:
                    return Collections.singletonList(TaskManagementDPSection.class);
            }
            // Any Integer not listed in the switch, such as 1, falls back to the status section
            // instead of an empty list.
            return Collections.singletonList(StatusDPSection.class);

        }
        else if (treeDataNode.getUserObject("defaultUserObject") instanceof ModelSessionKey) {
            return Collections.singletonList(ModelSessionDPSection.class);
        }
        else if (treeDataNode.getUserObject("defaultUserObject") instanceof ModelKey) {
            return Collections.singletonList(DatabaseDPSection.class);
        }
        else
            return Collections.emptyList();
    }
}
