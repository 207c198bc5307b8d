package com.calnolio.sarah.client.sections.folder;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.sarah.client.view.DefaultDPSectionModel;

/**
 * DPSectionModel intended for folder detail panels, providing the following properties:
 * <ul>
 *     <li>property map initialized flag</li>
 * </ul>
 *
 *
 */
public final class FolderDPSectionModel extends DefaultDPSectionModel {

    private DPSectionModel.DPSectionMode dpSectionMode;

    /**
     * The model counts as initialized once its property map holds at least one entry.
     */
    public boolean isPropertyMapInitialized() {
        return getMap().size() > 0;
    }

    @Override
    public DPSectionModel.DPSectionMode getDPSectionMode() {
        // A mode set explicitly, by the controller, takes precedence; null falls back to the
        // inherited mode.
        return this.dpSectionMode != null ? this.dpSectionMode : super.getDPSectionMode();
    }

    public void setDPSectionMode(DPSectionModel.DPSectionMode dpSectionMode) {
        this.dpSectionMode = dpSectionMode;
    }
}
