/*
 * Section model for the user overview; it always reports read-access mode, so the section is
 * view-only.
 */
package com.calnolio.sarah.client.user;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.sarah.client.view.DefaultDPSectionModel;

public class UserOverviewDPSectionModel extends DefaultDPSectionModel {

    @Override
    public DPSectionModel.DPSectionMode getDPSectionMode() {

        return DPSectionModel.DPSectionMode.READ_ACCESS;
    }
}
