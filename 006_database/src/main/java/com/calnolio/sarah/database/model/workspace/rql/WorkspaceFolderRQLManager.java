/*
 * Exposes all workspace folders as one REST resource below the model root. Reading streams every
 * AbstractWorkspaceFolder from the workspace manager into the read message. Creating builds a
 * DefaultWorkspaceFolder under the given parent. Child lookup decodes a URI path segment into a
 * domain ID and resolves it to a folder. Two customizing permissions gate structure access, and
 * the license check requires FI_BASIS. The enum has the single constant INSTANCE, and its only
 * state is its fixed path segment, so every caller shares that one instance and segment.
 */
package com.calnolio.sarah.database.model.workspace.rql;

import com.calnolio.identifiable.database.model.folder.Folder;
import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.lisa.license.LicenseModule;
import com.calnolio.lisa.license.LicenseModuleCheckerCapable;
import com.calnolio.sarah.database.misc.SarahServerUtil;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.database.model.rest.AbstractDynamicRQLResourceManager;
import com.calnolio.sarah.database.model.workspace.AbstractWorkspaceFolder;
import com.calnolio.sarah.database.model.workspace.DefaultWorkspaceFolder;
import com.calnolio.sarah.database.model.workspace.WorkspaceElement;
import com.calnolio.sarah.database.model.workspace.rql._message._WorkspaceFolderRQLManager;
import com.calnolio.sarah.shared.misc.SarahPermissions;

import java.util.EnumSet;

import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.text.NameData;
import ln.base_data.text.Text;
import ln.base_data.text.URIPathSegment;

import calnolio.api.rest.PersistentResource;
import calnolio.api.rest.Resource;
import calnolio.api.rest.annotations.Child;
import calnolio.api.rest.annotations.Create;
import calnolio.api.rest.annotations.Read;
import calnolio.api.rest.exceptions.ResourceException;
import calnolio.plaf.jre.service.res.operation.OperationException;

public enum WorkspaceFolderRQLManager implements PersistentResource, LicenseModuleCheckerCapable {

    INSTANCE;

    /** URI path segment of WorkspaceFolderRQLManager. */
    private final URIPathSegment pathSegment = URIPathSegment.valueOf("MU");

    /**
     * The same read message is filled and written once per folder, in the iterator's order; when
     * there are no folders, nothing is written.
     */
    @Read
    public void read(_WorkspaceFolderRQLManager.Read read) {
        ModelRoot.current().getWorkspaceManager().getAllWorkspaceElements(AbstractWorkspaceFolder.class)
                .forEachRemaining(workspaceFolder -> {
            read.setWorkspaceFolderRQLCapable(workspaceFolder);
            read.write();
        });
    }

    @Override
    public final Resource getParentResource() {
        return ModelRoot.current();
    }

    @Override
    public final URIPathSegment getPathSegment() {
        return pathSegment;
    }

    /**
     * The UI name is cast to NameData to construct the folder and is then applied again through
     * RQLUtil.updateUIName. A non-null parent that is not also a Folder makes the cast throw
     * ClassCastException.
     */
    @Create
    public WorkspaceFolderRQLCapable create(_WorkspaceFolderRQLManager.Create create) throws ResourceException {
        UIName uiName = create.getUiName();
        WorkspaceFolderRQLCapable parent = (WorkspaceFolderRQLCapable) create.getParent();

        DefaultWorkspaceFolder workspaceFolder = new DefaultWorkspaceFolder((NameData) uiName);
        RQLUtil.updateUIName(workspaceFolder, uiName);
        workspaceFolder.setParent((Folder) parent);

        return workspaceFolder;
    }

    /**
     * The segment is decoded to a domain ID with this manager as context and resolved through the
     * workspace domain ID manager. Only an AbstractWorkspaceFolder is returned; any other element
     * ends in an IllegalUserActionException whose German message quotes the segment.
     */
    @Child
    public WorkspaceFolderRQLCapable getChild(URIPathSegment pathSegment) throws OperationException {
        try {
            int domainID = AbstractDynamicRQLResourceManager.decode(pathSegment, this);
            final WorkspaceElement element = (WorkspaceElement) AbstractDynamicRQLResourceManager.getRessource(pathSegment,
                    getParentResource(), ModelRoot.current().getAbstractWorkspaceDomainIDManager(), domainID);
            try {
                if (element instanceof AbstractWorkspaceFolder) {
                    return (AbstractWorkspaceFolder) AbstractDynamicRQLResourceManager.getRessource(pathSegment,
                            getParentResource(), ModelRoot.current().getAbstractWorkspaceDomainIDManager(), domainID);
                } else {
                    throw new IllegalUserActionException(
                            UIText.textDE("Es gibt keinen Arbeitsbereichsordner mit dem URI-Segment '%1'.")
                                    .param("%1", Text.safeValueOf(pathSegment))
                                    .build());
                }
            } catch (OperationException e) {
                // unwrapException hands back the same object, so the OperationException is thrown
                // on unchanged.
                throw unwrapException(e);
            }
        } catch (Throwable throwable) {
            // Every throwable, checked or unchecked, leaves through rethrow as is, without
            // wrapping, so callers see the original exception type.
            throw rethrow(throwable);
        }
    }

    /**
     * Viewing the structure needs ShowWorkspaceManager and changing it needs
     * ConfigureWorkspaceManager; both are checked against the current SecurityManager.
     */
    @Override
    public boolean hasStructureReadAccess() {
        return com.calnolio.permission.SecurityManager.current()
                .hasPermission(SarahPermissions.CustomizingPermissions.ShowWorkspaceManager);
    }

    @Override
    public boolean hasStructureWriteAccess() {
        return com.calnolio.permission.SecurityManager.current()
                .hasPermission(SarahPermissions.CustomizingPermissions.ConfigureWorkspaceManager);
    }

    /**
     * Returns silently when SarahServerUtil.allLicensesMatch accepts the one-element set
     * containing FI_BASIS. Otherwise it throws an IllegalUserActionException that quotes the
     * module's technical name.
     */
    @Override
    public void checkLicenseModule() {
        try {
            LicenseModule licenseModule = LicenseModule.FI_BASIS;
            try {
                if (!SarahServerUtil.allLicensesMatch(EnumSet.of(licenseModule))) {
                    throw new IllegalUserActionException(
                            UIText.textDE("Ihnen fehlt die Lizenz '%1', um Ordner im Arbeitsbereich 'Arbeitsbereiche' " +
                                    "verwenden zu können!")
                                    .param("%1", licenseModule.getTechnicalName())
                                    .build());
                }
            } catch (IllegalUserActionException e) {
                throw unwrapException(e);
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Identity helper: it returns its argument, so throw unwrapException(e) throws e itself.
     */
    private static Exception unwrapException(Exception exception) {
        return exception;
    }

    /**
     * The cast to T erases to a cast to Throwable, so any checked exception is thrown without
     * being declared. The RuntimeException return type only lets callers write throw rethrow(t);
     * the method never returns normally.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
