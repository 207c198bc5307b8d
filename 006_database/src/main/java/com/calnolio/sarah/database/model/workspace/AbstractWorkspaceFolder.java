/*
 * Base class for folders in the workspace manager tree. It only accepts other workspace folders as
 * parents, and it hides children whose section class is unlicensed. Child validation, XML
 * enrichment and child creation from XML are handed to the workspace manager of the current model
 * root. Sorting works on the licensed children and merges the hidden ones back before the
 * superclass applies the order. XML export writes the domain ID under the same attribute name the
 * XML constructor passes to the superclass, and two legacy implementation names are read in as
 * default folders.
 */
package com.calnolio.sarah.database.model.workspace;

import com.calnolio.identifiable.database.model.folder.Folder;
import com.calnolio.identifiable.database.model.folder.FolderElement;
import com.calnolio.identifiable.database.notification.ClassNotificationKey;
import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.identifiable.shared.misc.ObjectIDNavigationPoint;
import com.calnolio.identifiable.shared.notification.NotificationKey;
import com.calnolio.lisa.applicationframe.navigation.InternalNavigationPoint;
import com.calnolio.lisa.applicationframe.navigation.NavigationException;
import com.calnolio.sarah.database.model.AbstractFolder;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.database.model.workspace.elements.AbstractWorkspaceElement;
import com.calnolio.sarah.database.model.workspace.rest.AbstractWorkspaceDomainIdentifiable;
import com.calnolio.sarah.database.model.workspace.rql.WorkspaceFolderRQLCapable;
import com.calnolio.sarah.shared.datamodel.attribute.AttributableDimensionType;
import com.calnolio.sarah.shared.misc.SarahPermissions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import ln.base_data.i18n.UIText;
import ln.base_data.permission.Permission;
import ln.base_data.text.NameData;
import ln.base_util.IteratorUtil;
import ln.base_util.Util;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractWorkspaceFolder extends AbstractFolder
        implements WorkspaceElement, AbstractWorkspaceDomainIdentifiable, WorkspaceFolderRQLCapable, DefaultObjectGraphMember {

    /**
     * Attribute name written by getLNXMLElement and handed to the superclass by the XML
     * constructor, so an exported domain ID is read back under the same key.
     */
    private static final String XML_DOMAINID = "newDomainID";

    protected AbstractWorkspaceFolder(Long objectID, NameData nameData) {
        super(objectID, nameData);
    }

    protected AbstractWorkspaceFolder(NameData nameData) {
        super(nameData);
    }

    protected AbstractWorkspaceFolder(LNElement element) {
        super(element, XML_DOMAINID);
    }

    protected AbstractWorkspaceFolder(AbstractWorkspaceFolder folder) {
        super(folder);
    }

    @Override
    protected void validateParent(Folder newParent) {
        super.validateParent(newParent);
        // Runs after the superclass checks; a null parent also fails the instanceof test and is
        // rejected here.
        if (!(newParent instanceof AbstractWorkspaceFolder)) {
            throw new IllegalUserActionException(
                    UIText.DE("Das Elternelement muss ein Ordner für Arbeitsbereiche sein!"));
        }
    }

    @Override
    public AttributableDimensionType getAttributableDimensionType() {
        // if this class is used, its children never want an attribute. if they want, override this method.
        return null;
    }

    @Override
    public InternalNavigationPoint createNavigationPoint() throws NavigationException {
        // The navigation point combines a fixed prefix with the folder's name and object ID, and
        // it requires the permission to show the workspace manager.
        return new ObjectIDNavigationPoint("workspaceManagerSection_", getNameData(), getObjectID())
                .checkPermission(SarahPermissions.CustomizingPermissions.ShowWorkspaceManager);
    }

    @Override
    public NotificationKey getNotificationKey() {
        // Keyed by the Workspace interface name rather than by this class, so folder changes are
        // signalled under the same key as workspaces.
        return new ClassNotificationKey(Workspace.class.getName());
    }

    public final short getChangeEventCategoryID() {
        // Final, so every workspace folder subclass reports the same category.
        return 9;
    }

    @Override
    public byte getWorkspaceType() {
        // folders do never share type with documents.
        // and if a concrete workspace wants to set/get another workspace type than folder, just override the method.
        throw new UnsupportedOperationException("snh: no type provided for folder!");
    }

    /**
     * @return number of ancestors for this workspace. 0 for folders on root level (workspaces)
     */
    public int calculateLevel() {
        // Starts at -1 because the loop takes one step past the topmost ancestor: a folder without
        // a parent gives 0, and a folder whose parent has no parent gives 1.
        int level = -1;
        FolderElement currentElement = this;
        do {
            currentElement = currentElement.getParent();
            level++;
        } while (currentElement != null);
        return level;
    }

    @Override
    public List<FolderElement> getSortableChildren() {
        // Only licensed children are listed, so a caller sees and reorders only those.
        return IteratorUtil.buildList(getLicensedChildren());
    }

    @Override
    public boolean sort(List<FolderElement> elements) {
        // Children missing from the given list, including the unlicensed ones left out by
        // getSortableChildren, keep their current order and follow the given ones; e.g. children
        // A, B, C, D with elements C, A give C, A, B, D.
        List<FolderElement> allChildren = new ArrayList<>(getChildren());
        allChildren.removeAll(elements);
        List<FolderElement> mergedChildren = new ArrayList<>(elements);
        mergedChildren.addAll(allChildren);
        return super.sort(mergedChildren);
    }

    @Nullable
    public Set<Permission> getWriteAccessPermissions() {
        // Comes from the workspace manager, so all folders share one set, while Workspace builds
        // its set from its own permission; the result may be null.
        return ModelRoot.current().getWorkspaceManager().getWriteAccessPermissions();
    }

    @Override
    protected LNElement getLNXMLElement(String folderTypeID, boolean simplified) {
        LNElement element = super.getLNXMLElement(folderTypeID, simplified);
        // Only a positive domain ID is written; zero or a negative value leaves the attribute out.
        if (getDomainID() > 0) {
            element.setAttribute(XML_DOMAINID, XMLUtil.toString(getDomainID()));
        }
        return element;
    }

    @Override
    protected AbstractFolder createChildFolderByXMLElement(LNElement folderElement) {
        String implementationName = XMLUtil.getString(folderElement, "implementationClassName");
        // Both old implementation names load as DefaultWorkspaceFolder, and any other name is left
        // to the superclass.
        if (Util.equals(implementationName, "com.calnolio.sarah.server.model.workspace.TaskWorkspaceFolder")) {
            // legacy
            return new DefaultWorkspaceFolder(folderElement);
        }
        if (Util.equals(implementationName, "com.calnolio.sarah.server.model.workspace.StaticWorkspaceFolder")) {
            // legacy
            return new DefaultWorkspaceFolder(folderElement);
        }
        return super.createChildFolderByXMLElement(folderElement);
    }

    @Override
    @NotNull
    protected Iterator<FolderElement> getLicensedChildren() {
        return new IteratorUtil.FilterIterator<FolderElement>(getChildren().iterator()) {

            @Override
            public boolean accept(FolderElement element) {
                // Only workspace elements and workspaces are checked against their section's
                // license; any other child, such as a plain folder, always passes.
                if (element instanceof AbstractWorkspaceElement) {
                    return ((AbstractWorkspaceElement) element).getSectionClass().isLicensed();
                } else if (element instanceof Workspace) {
                    return ((Workspace) element).getSectionClass().isLicensed();
                } else {
                    return true;
                }
            }
        };
    }

    //
    //   D E L E G A T E   T O   W O R K S P A C E  M A N A G E R
    //

    protected final void validate(FolderElement child) throws IllegalUserActionException {
        // The rules for accepting a child live in the workspace manager, which receives both the
        // child and this folder.
        ModelRoot.current().getWorkspaceManager().validate(child, this);
    }

    protected boolean isChildElementCopyable(FolderElement folderElement) {
        // Children cannot be copied unless a subclass overrides this.
        return false;
    }

    protected final void enrichChildXMLElement(LNElement childElement, FolderElement newChild) {
        ModelRoot.current().getWorkspaceManager().enrichChildXMLElement(childElement, newChild);
    }

    @Override
    protected final FolderElement createChildByXMLElement(LNElement childElement) {
        // Final, so every workspace folder builds its children from XML through the manager.
        return ModelRoot.current().getWorkspaceManager().createChildByXMLElement(childElement);
    }

    protected final int getRootFolderListIndex() {
        // Needs a parent, and returns -1 if this folder is not in the parent's child list, as
        // List.indexOf does.
        return getParent().getChildren().indexOf(this);
    }

    /**
     * Constructors required by DefaultObjectGraphMember, taking a log or instance constructor
     * element.
     */
    public AbstractWorkspaceFolder(LogConstructorElement lce) {
        super(lce);
    }

    public AbstractWorkspaceFolder(InstanceConstructorElement ice) {
        super(ice);
    }
}
