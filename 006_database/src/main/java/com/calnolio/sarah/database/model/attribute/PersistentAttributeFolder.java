/*
 * A folder node in the attribute hierarchy that accepts only attribute folders and attributes as
 * children. Naming, copying and persistence come from AbstractFolder, and this class supplies the
 * hierarchy-specific parts: a notification key shared at interface level, a navigation point
 * guarded by the show-attributes permission, and write access taken from the current model root's
 * attribute model. The folder with object ID 3801 shows a fixed UI name instead of its stored one.
 */
package com.calnolio.sarah.database.model.attribute;

import com.calnolio.identifiable.database.model.folder.FolderElement;
import com.calnolio.identifiable.database.notification.ClassNotificationKey;
import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.identifiable.shared.misc.ObjectIDNavigationPoint;
import com.calnolio.identifiable.shared.notification.NotificationKey;
import com.calnolio.lisa.applicationframe.navigation.InternalNavigationPoint;
import com.calnolio.lisa.applicationframe.navigation.NavigationException;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.sarah.database.model.AbstractFolder;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.shared.datamodel.attribute.AttributableDimensionType;
import com.calnolio.sarah.shared.misc.SarahPermissions;

import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.text.NameData;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

/**
 * Represents a folder of attributes.
 */
public class PersistentAttributeFolder extends AbstractFolder implements AttributeHierarchyElement, DefaultObjectGraphMember {

    /**
     * Instantiates a new, persistent folder.
     */
    PersistentAttributeFolder(long objectID, NameData name) {
        super(objectID, name);
    }

    /**
     * Reloads a stored folder.
     */
    public PersistentAttributeFolder(LNElement xmlElement) {
        super(xmlElement);
        // the folder with object ID 3801 always carries a fixed name
        if (getObjectID() == 3801L) {
            // For ID 3801, getNameData returns the fixed UI name, so the reloaded folder is forced
            // to that name instead of the name read from XML.
            this.forceName(this.getNameData());
        }
    }

    public PersistentAttributeFolder(LogConstructorElement constructorElement) {
        super(constructorElement);
    }

    public PersistentAttributeFolder(InstanceConstructorElement constructorElement) {
        super(constructorElement);
    }

    /**
     * Instantiates a new, persistent folder with a given name.
     */
    public PersistentAttributeFolder(NameData name) {
        super(name);
    }

    /**
     * Copy constructor.
     */
    private PersistentAttributeFolder(PersistentAttributeFolder origin) {
        super(origin);
    }

    @Override
    public NotificationKey getNotificationKey() {
        // The key is built from the AttributeHierarchyElement interface name rather than this
        // class, so listeners register for the hierarchy as a whole.
        return new ClassNotificationKey(AttributeHierarchyElement.class.getName());
    }

    @Override
    public AttributableDimensionType getAttributableDimensionType() {
        // Folders carry no dimension type, so callers get null here.
        return null;
    }

    @Override
    public InternalNavigationPoint createNavigationPoint() throws NavigationException {
        // The point combines the section prefix, the display name and the object ID, and
        // checkPermission ties it to the ShowAttributes permission.
        return new ObjectIDNavigationPoint("attributesSection_", this.getNameData(), getObjectID())
                .checkPermission(SarahPermissions.AttributePermissions.ShowAttributes);
    }

    public short getChangeEventCategoryID() {
        return 10;
    }

    @Override
    public String getNameAsString() {
        return DisplayDataFormatContextManager.toDisplayString(this.getNameData());
    }

    @NotNull
    @Override
    public NameData getNameData() {
        final NameData result;
        // ID 3801 ignores its stored name, and getNameAsString follows this as well; every other
        // folder uses the stored name.
        if (this.getObjectID() == 3801L) {
            result = (NameData)UIName.DE("Attribute");
        } else {
            result = super.getNameData();
        }
        return result;
    }

    @Override
    public boolean objectAllowsWriteAccess() {
        // There is no per-folder rule; write access follows the attribute model of the current
        // model root.
        return ModelRoot.current().getAttributeModel().objectAllowsWriteAccess();
    }


    // -- FOLDERELEMENT ABSTRACT METHODS --

    protected HelpID getFolderElementHelpID() {
        // A root folder, which has no parent, has no help ID; nested folders share
        // "GroupElements".
        return this.getParent() == null ? null : HelpID.create("GroupElements");
    }

    protected int getRootFolderListIndex() {
        return 0;
    }

    @Override
    protected AbstractFolder createFolderCopy() {
        // AbstractFolder's copy logic reaches the private copy constructor through this method.
        return new PersistentAttributeFolder(this);
    }

    protected boolean isChildElementCopyable(FolderElement other) {
        // Children are never marked as copyable.
        return false;
    }

    protected void validate(FolderElement child) {
        // Any other element type is refused, and its name fills %1 in the error text.
        if (!(child instanceof PersistentAttributeFolder) && !(child instanceof PersistentAttribute)) {
            throw new IllegalUserActionException(UIText.textDE("Das Element '%1' ist weder ein Attribut-Ordner noch ein Attribut!")
                .param("%1", child.getName()).build());
        }
    }

    @Override
    protected AttributeHierarchyElement createChildByXMLElement(LNElement element) {
        // Each child element read from XML is built as a PersistentAttribute.
        return new PersistentAttribute(element);
    }

    /**
     * No extra data is added to a child's XML element.
     */
    protected void enrichChildXMLElement(LNElement element, FolderElement child) {
    }
}
