/*
 * Detail-panel controller fixed at construction: it offers exactly one section class for any
 * explorer node and reports a constant write permission.
 */
package com.calnolio.sarah.client.tree;

import com.calnolio.lisa.applicationframe.section.detailpanel.AbstractDetailPanelController;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.WritePermissionController;

import java.util.Collections;
import java.util.List;

/**
 * this controller just shows one specified {@link DPSection}.
 */
public class NodePropertiesDialogController extends AbstractDetailPanelController implements WritePermissionController {

    private final Class<? extends DPSection> sectionClass;
    private final boolean writePermission;

    public NodePropertiesDialogController(Class<? extends DPSection> sectionClass, boolean writePermission) {
        this.sectionClass = sectionClass;
        this.writePermission = writePermission;
    }

    public List<Class<? extends DPSection>> getCurrentDPSectionClassList(Object explorerNode) {
        // The explorer node is ignored; every call returns an immutable one-element list holding
        // the configured section class.
        return Collections.singletonList(sectionClass);
    }


    @Override
    public boolean hasWritePermission() {
        return writePermission;
    }
}
