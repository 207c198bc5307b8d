package com.calnolio.sarah.client.sections.folder;

import com.calnolio.identifiable.shared.datamodel.FolderTreeDataNode;
import com.calnolio.lisa.applicationframe.section.detailpanel.AbstractDetailPanelController;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.permission.Permission;

import org.jetbrains.annotations.Nullable;

/**
 * Abstract base class for controller classes of folder element detail panels.
 * <p>
 * Provides an implementation of {@code AbstractDetailPanelController.getCurrentDPSectionClassList(Object)}
 * that creates a {@link FolderDPSection} for folder nodes.
 *
 */
public abstract class FolderElementDetailPanelController extends AbstractDetailPanelController {


    /**
     * Applies a {@link DPSectionModel.DPSectionMode#READ_ACCESS read access} restriction to the given {@code model} if
     * {@link #getFolderEditingPermission(Object)} returns a non-null value and the current user does not have this permission.
     *
     * @param model the model to configure if required
     */
    public void configureDPSectionModel(DPSectionModel model, boolean expectRefresh) {
        // Only folder section models get a mode; other models are left untouched.
        if (model instanceof FolderDPSectionModel) {
            final Permission requiredPermission = getFolderEditingPermission(model.getContext().getCurrentExplorerNode());
            // With no required permission, or when the user holds it, the mode is reset to null so
            // the default applies. Otherwise the section becomes read-only. Resetting on every
            // call clears a restriction left from a previous node.
            final DPSectionModel.DPSectionMode dpSectionMode = requiredPermission == null || com.calnolio.permission.SecurityManager.current().hasPermission(requiredPermission)
                    ? null : DPSectionModel.DPSectionMode.READ_ACCESS;
            ((FolderDPSectionModel) model).setDPSectionMode(dpSectionMode);
        }
    }

    /**
     * Returns a one-element list of a suitable detail panel, depending on the current explorer node.
     *
     * @return a one-element list with the applicable detail panel, or null if the current explorer node is unsupported
     */
    @Nullable
    public List<Class<? extends DPSection>> getCurrentDPSectionClassList(Object currentExplorerNode) {
        // Only folder tree nodes get a section. Any other node yields null rather than an empty
        // list.
        if (currentExplorerNode instanceof FolderTreeDataNode) {
            final List tabClasses = new ArrayList(1);
            tabClasses.add(FolderDPSection.class);
            return tabClasses;
        }
        return null;
    }

    protected abstract Permission getFolderEditingPermission(final Object currentExplorerNode);
}
